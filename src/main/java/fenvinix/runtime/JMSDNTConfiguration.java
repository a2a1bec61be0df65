package fenvinix.runtime;

import java.io.InputStream;
import java.util.HashMap;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class is used to read the JMS Configuration parameters. This class is also
	implemented using the Singleton Pattern.
*/
public class JMSDNTConfiguration 
{
	// Configuration parameters
	QueueConnectionFactory [] qcf = null;
	Queue [] requestQueue = null;
	Queue [] responseQueue = null;
	int [] waitTimeOut = null;
	String [] remoteServiceName = null;
	String [] correlId = null;

	/**
	 * Maps each serviceName to its index in the parallel arrays above. Every array has one slot
	 * per service element, in document order.
	 */
	private HashMap serviceMap = new HashMap();

	private static JMSDNTConfiguration ref;

	// The private constructor ensures that you cannot use the "new" keyword to get an object.
	private JMSDNTConfiguration()
	{
		try
		{
		ClassLoader loader = JMSConfiguration.class.getClassLoader();

		// Resolved through that class's loader, so configJMSDNT.xml must be on the same classpath
		// as that class.
		InputStream stream = loader.getResourceAsStream("configJMSDNT.xml");
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities in the configuration file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(stream);
		Element root = document.getDocumentElement();
		// Matches service elements at any depth, in document order. That order fixes each
		// service's index.
		NodeList services = root.getElementsByTagName("service");
		int taille = services.getLength();
		
		// Populate the service configuration values in the arrays.
		qcf = new QueueConnectionFactory[taille];
		requestQueue = new Queue[taille];
		responseQueue = new Queue[taille];
		waitTimeOut = new int[taille];
		remoteServiceName = new String[taille];
		// All arrays share the length taille. With no service elements they are empty, and every
		// getter fails for any name.
		correlId = new String[taille];
		
		// Map each service name to its index as an integer object
		
		for (int i =0; i < taille; i++)
		{
			// A duplicate serviceName keeps the last index, so the earlier slot is filled but
			// cannot be reached by name.
			serviceMap.put(getServiceName(services.item(i)), new Integer(i));
		}
		// Names are mapped before any JNDI lookup. If a lookup fails, the name still resolves and
		// its null slot triggers a reload in the getters.
		InitialContext ctx = new InitialContext();
		
		for (int i = 0; i < taille; i++)
		{
			// Read the qcf name, requestQueue Name, responseQueue name and the waitTimeout value
			// and populate the configuration parameters.
			try
			{
				qcf[i] = (QueueConnectionFactory)ctx.lookup(getQcfName(services.item(i)));

				// Look the queue in the jndi
				requestQueue[i] = (Queue)ctx.lookup(getRequestQueueName(services.item(i)));
				responseQueue[i] = (Queue)ctx.lookup(getResponseQueueName(services.item(i)));
			}
			catch (NamingException e)
			{
				// The slot stays null and the getters look it up again.
				e.printStackTrace();
			}
			
			// Populate the wait timeout parameter
			waitTimeOut[i] = new Integer(getWaitTimeOutValue(services.item(i))).intValue();
			remoteServiceName[i] = getRemoteServiceName(services.item(i));
			correlId[i] = getCorrelId(services.item(i));
		}
		ctx.close();
	}
	catch (Exception e)
	{
		// A missing or malformed file, or no naming context, fails construction, so no
		// instance is kept.
		throw new IllegalStateException("configJMSDNT.xml could not be loaded", e);
	}
	}	

	/**
	 * Built on the first call that loads it and reused.
	 */
	public static synchronized JMSDNTConfiguration getSingletonObject()
	{
		if (ref == null)
		{
			// it's ok, we can call this constructor
			ref = new JMSDNTConfiguration();
		}
		return ref;
	}
	
	// To ensure that it represents a singleton, 
	// it must prevent a program from responding to Object's clone method.
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(); 
	}
	
	public QueueConnectionFactory getQueueConnectionFactory(String serviceName)
	{
		// An unknown service name makes serviceMap.get return null, and the cast-and-unbox throws
		// NullPointerException.
		QueueConnectionFactory qcfTemp = qcf[((Integer)serviceMap.get(serviceName)).intValue()];
		
		if (qcfTemp != null)
		{
			return qcfTemp;
		}
		else
		{
			// Only a null slot causes a reload from the file and JNDI.
			return getNewQueueConnectionFactory(serviceName);
		}
		
	}
	
	public Queue getRequestQueue(String serviceName)
	{
		Queue requestQueueTemp = requestQueue[((Integer)serviceMap.get(serviceName)).intValue()];
		
		if (requestQueueTemp != null)
		{
			return requestQueueTemp;
		}
		else
		{
			return getNewRequestQueue(serviceName);
		}
	}
	
	public Queue getResponseQueue(String serviceName)
	{
		Queue responseQueueTemp = responseQueue[((Integer)serviceMap.get(serviceName)).intValue()];
		
		if (responseQueueTemp != null)
		{
			return responseQueueTemp;
		}
		else
		{
			return getNewResponseQueue(serviceName);
		}
	}
	
	public int getWaitTimeOut(String serviceName)
	{
		// Unlike the JMS objects, this value is never reloaded. It stays as read at construction.
		return waitTimeOut[((Integer)serviceMap.get(serviceName)).intValue()];
	}
	
	public String getRemoteServiceName(String serviceName)
	{
		return remoteServiceName[((Integer)serviceMap.get(serviceName)).intValue()];
	}

	public String getCorrelId(String serviceName)
	{
		return correlId[((Integer)serviceMap.get(serviceName)).intValue()];
	}
	
	/**
	 * Searches direct children only, and the last matching child wins. Returns null when there is
	 * none. A matching element with no content throws NullPointerException.
	 */
	private String getQcfName(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("queueConnectionFactoryName"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	private String getRequestQueueName(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("requestQueueName"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	private String getResponseQueueName(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("responseQueueName"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	private String getWaitTimeOutValue(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("waitTimeOut"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	

	private String getRemoteServiceName(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("remoteServiceName"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	private String getCorrelId(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("correlId"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	private String getServiceName(Node node)
	{
		String ret = null;
		NodeList children = node.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals("serviceName"))
			{
				ret = children.item(i).getFirstChild().getNodeValue();
			}
		}
		return ret;
	}	
	
	/**
	 * Re-reads the file and looks up the factory again for every service, overwriting all slots,
	 * not only the requested one. Indices come from serviceMap, so the file must still list
	 * services in the same order.
	 */
	private QueueConnectionFactory getNewQueueConnectionFactory(String serviceName)
	{
		try
		{
		ClassLoader loader = JMSConfiguration.class.getClassLoader();

		InputStream stream = loader.getResourceAsStream("configJMSDNT.xml");
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream);
			Element root = document.getDocumentElement();
			NodeList services = root.getElementsByTagName("service");
			InitialContext ctx = new InitialContext();
			int taille = services.getLength();
		
			for (int i = 0; i < taille; i++)
			{
				// Look the queue connection factory up in the jndi again
				qcf[i] = (QueueConnectionFactory)ctx.lookup(getQcfName(services.item(i)));
			}
			ctx.close();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("configJMSDNT.xml could not be reloaded", e);
		}
		return qcf[((Integer)serviceMap.get(serviceName)).intValue()];
	}
	
	/**
	 * Same reload as the factory, for request queues only.
	 */
	private Queue getNewRequestQueue(String serviceName)
	{
		try
		{
		ClassLoader loader = JMSConfiguration.class.getClassLoader();

		InputStream stream = loader.getResourceAsStream("configJMSDNT.xml");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream);
			Element root = document.getDocumentElement();
			NodeList services = root.getElementsByTagName("service");
			InitialContext ctx = new InitialContext();
			int taille = services.getLength();
		
			for (int i = 0; i < taille; i++)
			{
				// Look the queue in the jndi
				requestQueue[i] = (Queue)ctx.lookup(getRequestQueueName(services.item(i)));
			}
			ctx.close();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("configJMSDNT.xml could not be reloaded", e);
		}
		return requestQueue[((Integer)serviceMap.get(serviceName)).intValue()];
	}

	/**
	 * Same reload as the factory, for response queues only.
	 */
	private Queue getNewResponseQueue(String serviceName)
	{
		try
		{
		ClassLoader loader = JMSConfiguration.class.getClassLoader();

		InputStream stream = loader.getResourceAsStream("configJMSDNT.xml");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(stream);
			Element root = document.getDocumentElement();
			NodeList services = root.getElementsByTagName("service");
			InitialContext ctx = new InitialContext();
			int taille = services.getLength();
		
			for (int i = 0; i < taille; i++)
			{
				// Look the queue in the jndi
				responseQueue[i] = (Queue)ctx.lookup(getResponseQueueName(services.item(i)));
			}
			ctx.close();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("configJMSDNT.xml could not be reloaded", e);
		}
		return responseQueue[((Integer)serviceMap.get(serviceName)).intValue()];
	}
}

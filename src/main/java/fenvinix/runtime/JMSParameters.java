package fenvinix.runtime;

import java.io.InputStream;
import java.util.Properties;

/** This class is used to read the JMS Configuration parameters. This class is also
implemented using the Singleton Pattern
*/
public class JMSParameters 
{
	// JMS Parameters
	String qcfName = "";
	String qnameIn = "";
	String qnameOut = "";
	String waitTimeOut = "";

	private static JMSParameters ref;

	// The private constructor ensures that you cannot use the "new" keyword to get an object.
	private JMSParameters()
	{
		try
		{

		// Read once through this class's loader from jms-jndi.properties. A missing key sets its
		// field to null. A failed load leaves every field as the empty string.
		Properties p = new Properties();

		ClassLoader loader = JMSParameters.class.getClassLoader();

		InputStream stream = loader.getResourceAsStream("jms-jndi.properties");

		p.load(stream);
		stream.close();

			qcfName = p.getProperty("QueueConnectionFactoryName");
			qnameIn = p.getProperty("QueueNameIn");
			qnameOut = p.getProperty("QueueNameOut");
			// Kept as the raw string. No number check is made here.
			waitTimeOut = p.getProperty("WaitTimeOut");
		}
		catch (Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}	

	/**
	 * Built on the first call and reused. A failed load is not retried.
	 */
	public static synchronized JMSParameters getSingletonObject()
	{
		if (ref == null)
		{
			// it's ok, we can call this constructor
			ref = new JMSParameters();
		}
		return ref;
	}
	
	// To ensure that it represents a singleton, 
	// it must prevent a program from responding to Object's clone method.
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(); 
	}
	
	public String getQcfName()
	{
		return qcfName;
	}
	
	public String getQnameIn()
	{
		return qnameIn;
	}
	
	public String getQnameOut()
	{
		return qnameOut;
	}
	
	public String getWaitTimeOut()
	{
		return waitTimeOut;
	}
}

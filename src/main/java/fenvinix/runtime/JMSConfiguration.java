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

/**
 * Singleton holding the JMS objects for each service, read from configJMS.xml on the classpath. A
 * service's values sit at the same index in the five parallel arrays, and serviceMap gives that
 * index.
 */
public class JMSConfiguration {

    QueueConnectionFactory qcf[] = null;
    Queue requestQueue[] = null;
    Queue responseQueue[] = null;
    int waitTimeOut[] = null;
    String remoteServiceName[] = null;
    // nom de service -> index dans les tableaux
    private HashMap serviceMap = new HashMap();
    private static JMSConfiguration ref;

    /**
     * A missing or malformed resource (a null stream, which parse rejects, or a non-numeric
     * waitTimeOut) or no naming context throws IllegalStateException, so no instance is kept. A
     * failed JNDI lookup is printed and leaves that service's entry null; the getters retry it.
     */
    private JMSConfiguration() {
        try { // Récupération du fichier de configuration
            Class c = JMSConfiguration.class;
            ClassLoader cl = c.getClassLoader();
            InputStream is = cl.getResourceAsStream("configJMS.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            // Matches service elements at any depth in document order, so nested ones count too.
            NodeList services = root.getElementsByTagName("service");
            int taille = services.getLength();
            // allocation des tableaux
            qcf = new QueueConnectionFactory[taille];
            requestQueue = new Queue[taille];
            responseQueue = new Queue[taille];
            waitTimeOut = new int[taille];
            remoteServiceName = new String[taille];
            // Names are mapped before any JNDI lookup, so a failed lookup still leaves every name
            // resolvable. A duplicate name keeps the last index. A service without serviceName is
            // stored under the null key.
            for (int i = 0; i < taille; i++) {
                serviceMap.put(getServiceName(services.item(i)), new Integer(i));
            }

            // Recherche par JNDI des QueueConnectionFactory et des Queue
            InitialContext ctx = new InitialContext();
            for (int i = 0; i < taille; i++) {
                try {
                    qcf[i] = (QueueConnectionFactory) ctx
                            .lookup(getQcfName(services.item(i)));
                    requestQueue[i] = (Queue) ctx
                            .lookup(getRequestQueueName(services.item(i)));
                    responseQueue[i] = (Queue) ctx
                            .lookup(getResponseQueueName(services.item(i)));
                } catch (NamingException e) {
                    e.printStackTrace();
                }
                // The value must be a decimal int. A missing or non-numeric value throws
                // NumberFormatException, which fails the whole configuration.
                waitTimeOut[i] = new Integer(
                        getWaitTimeOutValue(services.item(i)))
                                .intValue();
                remoteServiceName[i] = getRemoteServiceName(services.item(i));
            }
            ctx.close();
        } catch (Exception e) {
            throw new IllegalStateException("configJMS.xml could not be loaded", e);
        }
    }

    /**
     * Created on the first call that loads it. The same instance is returned afterwards.
     */
    public static synchronized JMSConfiguration getSingletonObject() {
        if (ref == null) { // it's ok, we can call this constructor
            ref = new JMSConfiguration();
        }
        return ref;
    }

    /**
     * Throwing here keeps the single instance from being copied.
     */
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); // pronounce that you can't
    }                                           // clone this object!

    // cette méthode retourne un objet de type QueueConnectionFactory
    // associé au nom du service.
    public QueueConnectionFactory getQueueConnectionFactory(String serviceName) {
        // An unknown service name gives null from the map, and unboxing it throws
        // NullPointerException. A null entry means the startup lookup failed, so it is retried.
        QueueConnectionFactory qcfTemp = qcf[((Integer) serviceMap
                .get(serviceName))
                .intValue()];
        if (qcfTemp != null)
            return qcfTemp;
        else
            return getNewQueueConnectionFactory(serviceName);
    }

    // cette méthode retourne un objet de type Queue (RequestQueue)
    // associé au nom du service.
    public Queue getRequestQueue(String serviceName) {
        // Same resolution and retry rule as for the connection factory.
        Queue requestQueueTemp = requestQueue[((Integer) serviceMap
                .get(serviceName))
                .intValue()];
        if (requestQueueTemp != null)
            return requestQueueTemp;
        else
            return getNewRequestQueue(serviceName);
    }

    // cette méthode retourne un objet de type Queue (ResponseQueue)
    // associé au nom du service.
    public Queue getResponseQueue(String serviceName) {
        // Same resolution and retry rule as for the connection factory.
        Queue responseQueueTemp = responseQueue[((Integer) serviceMap
                .get(serviceName))
                .intValue()];
        if (responseQueueTemp != null)
            return responseQueueTemp;
        else
            return getNewResponseQueue(serviceName);
    }

    // récupère la valeur du time out pour le service
    public int getWaitTimeOut(String serviceName) {
        // Never reloaded: it is read from the file for every service at startup.
        return waitTimeOut[((Integer) serviceMap.get(serviceName)).intValue()];
    }

    public String getRemoteServiceName(String serviceName) {
        return remoteServiceName[((Integer) serviceMap.get(serviceName))
                .intValue()];
    }

    /**
     * For all these helpers: only direct children are inspected and the last match wins. Absent
     * gives null. An empty element has no first child, so getNodeValue throws
     * NullPointerException.
     */
    private String getQcfName(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName()
                    .equals("queueConnectionFactoryName"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    private String getRequestQueueName(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals("requestQueueName"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    private String getResponseQueueName(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals("responseQueueName"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    private String getWaitTimeOutValue(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals("waitTimeOut"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    private String getRemoteServiceName(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals("remoteServiceName"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    private String getServiceName(Node node) {
        String ret = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals("serviceName"))
                ret = children.item(i).getFirstChild().getNodeValue();
        }
        return ret;
    }

    // retourne une nouvelle instance de QueueConnectionFactory
    private QueueConnectionFactory getNewQueueConnectionFactory(
            String serviceName) {
        try {
            Class c = JMSConfiguration.class;
            ClassLoader cl = c.getClassLoader();
            InputStream is = cl.getResourceAsStream("configJMS.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList services = root.getElementsByTagName("service");
            InitialContext ctx = new InitialContext();
            int taille = services.getLength();
            for (int i = 0; i < taille; i++) {
                qcf[i] = (QueueConnectionFactory) ctx
                        .lookup(getQcfName(services.item(i)));
            }
            ctx.close();
        } catch (Exception e) {
            throw new IllegalStateException("configJMS.xml could not be reloaded", e);
        }
        return qcf[((Integer) serviceMap.get(serviceName)).intValue()];
    }

    // cette méthode retourne un objet de type Queue (RequestQueue)
    // associé au nom du service.
    private Queue getNewRequestQueue(String serviceName) {
        // Same reload rule as getNewQueueConnectionFactory, applied to request queues.
        try {
            Class c = JMSConfiguration.class;
            ClassLoader cl = c.getClassLoader();
            InputStream is = cl.getResourceAsStream("configJMS.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList services = root.getElementsByTagName("service");
            InitialContext ctx = new InitialContext();
            int taille = services.getLength();
            for (int i = 0; i < taille; i++) {
                requestQueue[i] = (Queue) ctx
                        .lookup(getRequestQueueName(services.item(i)));
            }
            ctx.close();
        } catch (Exception e) {
            throw new IllegalStateException("configJMS.xml could not be reloaded", e);
        }
        return requestQueue[((Integer) serviceMap.get(serviceName)).intValue()];
    }

    // cette méthode retourne un objet de type Queue (ResponseQueue)
    // associé au nom du service.
    private Queue getNewResponseQueue(String serviceName) {
        // Same reload rule as getNewQueueConnectionFactory, applied to response queues.
        try {
            Class c = JMSConfiguration.class;
            ClassLoader cl = c.getClassLoader();
            InputStream is = cl.getResourceAsStream("configJMS.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList services = root.getElementsByTagName("service");
            InitialContext ctx = new InitialContext();
            int taille = services.getLength();
            for (int i = 0; i < taille; i++) {
                responseQueue[i] = (Queue) ctx
                        .lookup(getResponseQueueName(services.item(i)));
            }
            ctx.close();
        } catch (Exception e) {
            throw new IllegalStateException("configJMS.xml could not be reloaded", e);
        }
        return responseQueue[((Integer) serviceMap.get(serviceName)).intValue()];
    }

}

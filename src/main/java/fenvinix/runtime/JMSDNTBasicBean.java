/*
 * Sends a request to a service's request queue and reads its reply from the service's response
 * queue, using the queues, connection factory, correlation ID and timeout that JMSDNTConfiguration
 * returns for that service name. Each send or receive opens its own connection and session and
 * closes them before it returns. A send records the provider-assigned message ID and turns it into
 * a selector. A later receive on the same instance uses that selector, so it only accepts a reply
 * whose correlation ID equals the request's message ID. Text replies land in messageOut, and other
 * replies are kept whole in bytesMessage.
 */
package fenvinix.runtime;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

// classe permettant d'envoyer et de récuperer des messages (texte ou octets)

public abstract class JMSDNTBasicBean {

    protected String messageIn = "";
    protected String messageOut = "";
    protected String messageID = "";
    /**
     * Starts empty. JMS treats an empty selector as no selector, so a receive before any send
     * accepts the first message on the response queue.
     */
    protected String selector = "";
    protected Message bytesMessage = null;
    /**
     * Used only by the receive methods, which overwrite it with the configured value before they
     * wait, so this default never reaches receive.
     */
    private int waitTimeOutInt = 10000;
    private QueueConnectionFactory qcf = null;
    /**
     * The connection, session, sender and receiver are kept in fields only for the length of one
     * call. The finally blocks close them again.
     */
    private QueueConnection connection = null;
    private Queue requestQueue = null;
    private Queue responseQueue = null;
    private QueueSession session = null;
    private QueueSender queueSender = null;
    private QueueReceiver queueReceiver = null;
    private String correlId = null;
    private String remoteServiceName = null;

    public JMSDNTBasicBean() {
    }

    /**
     * Only looks the value up in the configuration; the remoteServiceName field is not set here.
     */
    public String remoteServiceName(String localServiceName) {
        return (JMSDNTConfiguration.getSingletonObject()
                .getRemoteServiceName(localServiceName));
    }

    // envoie un message texte sur la file de requête du service
    // et prépare le sélecteur pour la réponse.
    public void envoieMessage(String message, String serviceName) throws
            javax.jms.JMSException,
            javax.naming.NamingException {
        try {
            qcf = JMSDNTConfiguration.getSingletonObject()
                    .getQueueConnectionFactory(serviceName);
            // Each call gets a fresh connection from the factory, and that connection is closed in
            // the finally block below.
            connection = qcf.createQueueConnection();
            connection.start();
            requestQueue = JMSDNTConfiguration.getSingletonObject()
                    .getRequestQueue(serviceName);
            // The session is not transacted, so the send is delivered without a commit, and a
            // received message is acknowledged automatically.
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender(requestQueue);
            TextMessage outMessage = session.createTextMessage(message);
            correlId = JMSDNTConfiguration.getSingletonObject()
                    .getCorrelId(serviceName);
            // The outgoing correlation ID comes from the configuration. It is not the value the
            // reply is matched on; the selector below is.
            outMessage.setJMSCorrelationID(correlId);
            queueSender.send(outMessage);
            // The provider assigns the message ID during send, so it must be read after send, not
            // before.
            setMessageID(outMessage.getJMSMessageID());
            // For example, if the request gets message ID ID:42, the selector becomes
            // JMSCorrelationID = 'ID:42', and only a reply carrying that correlation ID is
            // accepted.
            setSelector(new StringBuffer("JMSCorrelationID = '").append(
                    getMessageID())
                    .append("'")
                    .toString());
        } catch (JMSException e) {
            throw e;
        } finally {
            // Closes in reverse order of creation. Close failures are swallowed so that an
            // exception from the try block, if any, is the one that reaches the caller.
            if (queueSender != null) {
                try {
                    queueSender.close();
                } catch (JMSException e) {
                }
            }
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (JMSException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (JMSException e) {
                }
            }
        }

    } // Fin de la méthode de d'envoi de messages.

    // reçoit le message texte de réponse sur la file de réponse du service.
    public void recoitMessage(String serviceName) throws javax.jms.JMSException,
            javax.naming.NamingException {
        // Read before the try. A failure here propagates without any connection having been
        // opened.
        waitTimeOutInt = JMSDNTConfiguration.getSingletonObject()
                .getWaitTimeOut(serviceName);
        try {
            qcf = JMSDNTConfiguration.getSingletonObject()
                    .getQueueConnectionFactory(serviceName);
            connection = qcf.createQueueConnection();
            // Without start, the connection would not deliver messages, and receive would wait out
            // the whole timeout.
            connection.start();
            responseQueue = JMSDNTConfiguration.getSingletonObject()
                    .getResponseQueue(serviceName);
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // Depends on the selector left by a previous send on this instance, so envoieMessage
            // must come first for the reply to be matched.
            queueReceiver = session.createReceiver(responseQueue, getSelector());
            // The value is in milliseconds. Under JMS, a value of 0 blocks until a message
            // arrives, and an expired wait returns null.
            Message inMessage = queueReceiver.receive(waitTimeOutInt);
            // The reply is expected to be a TextMessage, and its text becomes messageOut.
            String msgText = ((TextMessage) inMessage).getText();
            setMessageOut(msgText);
        } catch (JMSException e) {
            throw e;
        } finally {
            if (queueReceiver != null) {
                try {
                    queueReceiver.close();
                } catch (JMSException e) {
                }
            }
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (JMSException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (JMSException e) {
                }
            }
        }

    } // Fin de la méthode de récéption de messages.

    // envoie un message d'octets sur la file de requête du service
    // et prépare le sélecteur pour la réponse.
    public void envoieBytesMessage(byte[] tableau,
                                   String serviceName) throws
            javax.jms.JMSException,
            javax.naming.NamingException {
        // Follows the same open, send, select and close sequence as envoieMessage, but the payload
        // is the raw byte array.
        try {
            qcf = JMSDNTConfiguration.getSingletonObject()
                    .getQueueConnectionFactory(serviceName);
            connection = qcf.createQueueConnection();
            connection.start();
            requestQueue = JMSDNTConfiguration.getSingletonObject()
                    .getRequestQueue(serviceName);
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            queueSender = session.createSender(requestQueue);
            BytesMessage outMessage = session.createBytesMessage();
            // Writes the whole array as the message body.
            outMessage.writeBytes(tableau);
            correlId = JMSDNTConfiguration.getSingletonObject()
                    .getCorrelId(serviceName);
            outMessage.setJMSCorrelationID(correlId);
            queueSender.send(outMessage);
            setMessageID(outMessage.getJMSMessageID());
            // This builds the same correlation selector as envoieMessage, so recoitBytesMessage
            // can pair the reply with this request.
            setSelector(new StringBuffer("JMSCorrelationID = '").append(
                    getMessageID())
                    .append("'")
                    .toString());
        } catch (JMSException e) {
            throw e;
        } finally {
            if (queueSender != null) {
                try {
                    queueSender.close();
                } catch (JMSException e) {
                }
            }
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (JMSException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (JMSException e) {
                }
            }
        }

    } // Fin de la méthode de d'envoi de messages.

    // reçoit le message de réponse sur la file de réponse du service.
    public void recoitBytesMessage(String serviceName) throws
            javax.jms.JMSException,
            javax.naming.NamingException {
        // Uses the per-service timeout, as recoitMessage does.
        waitTimeOutInt = JMSDNTConfiguration.getSingletonObject()
                .getWaitTimeOut(serviceName);
        try {
            qcf = JMSDNTConfiguration.getSingletonObject()
                    .getQueueConnectionFactory(serviceName);
            connection = qcf.createQueueConnection();
            connection.start();
            responseQueue = JMSDNTConfiguration.getSingletonObject()
                    .getResponseQueue(serviceName);
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // Uses the selector set by the preceding send on this instance.
            queueReceiver = session.createReceiver(responseQueue, getSelector());
            Message inMessage = queueReceiver.receive(waitTimeOutInt);
            // The message is stored as received, with no cast. If the wait expired, JMS returns
            // null, and null is stored.
            setBytesMessage(inMessage);
        } catch (JMSException e) {
            throw e;
        } finally {
            if (queueReceiver != null) {
                try {
                    queueReceiver.close();
                } catch (JMSException e) {
                }
            }
            if (session != null) {
                try {
                    session.close();
                    session = null;
                } catch (JMSException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (JMSException e) {
                }
            }
        }

    } // Fin de la méthode de récéption de messages.

    /**
     * messageIn is only set and read through these accessors; the send methods take their payload
     * as a parameter instead.
     */
    public String getMessageIn() {
        return messageIn;
    }

    public String getMessageOut() {
        return messageOut;
    }

    public void setMessageIn(String string) {
        messageIn = string;
    }

    public void setMessageOut(String string) {
        messageOut = string;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String string) {
        messageID = string;
    }

    /**
     * Holds a JMS message selector string, empty until a send builds one.
     */
    public String getSelector() {
        return selector;
    }

    public void setSelector(String string) {
        selector = string;
    }

    public void setBytesMessage(Message message) {
        bytesMessage = message;
    }

    /**
     * Holds the last message taken by recoitBytesMessage, which the caller must cast or inspect
     * itself.
     */
    public Message getBytesMessage() {
        return bytesMessage;
    }
}

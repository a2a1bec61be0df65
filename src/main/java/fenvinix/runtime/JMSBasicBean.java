package fenvinix.runtime;

import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * Every send and every receive opens and closes its own connection and session through shared
 * fields, so one instance must not be used by two threads at once.
 */
public abstract class JMSBasicBean {
	
	protected String messageIn = "";
	protected String messageOut = "";
	protected String messageID = "";
	protected String selector = "";
	private int waitTimeOutInt = 10000;
	
	//Pour la gamme de ressources
	private QueueConnectionFactory qcf = null;
	private QueueConnection connection = null;
	private Queue requestQueue = null;
	private Queue responseQueue = null;
	private QueueSession session = null;
	private QueueSender queueSender = null;
	private QueueReceiver queueReceiver = null;
	private String remoteServiceName = null;
	
	/** 
	 * This method gets the remoteService's name from the JMS configuration and returns it
	 * padded at the size specified by the user.  
	 * @param localServiceName local name of the service
	 * @param size size of the padding
	 * @return the padded remote service name
	 */
	
	public String paddingService(String localServiceName, int size){
		
		// Right-pads the configured remote name with spaces: "SRV" with size 8 gives "SRV     ". A
		// longer name throws OutOfBoundsException, which is unchecked since the method declares no
		// throws clause.
		String paddedService = "";
		
		StringBuffer buffer = new StringBuffer();
		
		remoteServiceName = JMSConfiguration.getSingletonObject().getRemoteServiceName(localServiceName);
		
		int padding = size - remoteServiceName.length();
		
		if(padding <0){
			throw new OutOfBoundsException("Unable to write the string \"" + remoteServiceName + "\" in " + size + " characters");
		}
		
		if (padding > 0){
			char array[] = new char[padding];
			Arrays.fill(array,' ');
			buffer.append(remoteServiceName);
			buffer.append(array);
			paddedService = buffer.toString();
		}	
			
		if (padding == 0){
			paddedService = remoteServiceName;
		}
		
		return paddedService;
	}
	

	//Mets un message dans le broker via la queue request
	
	public void envoieMessage(String message, String serviceName) throws JMSException, NamingException {
				
		try {		
			
			qcf = JMSConfiguration.getSingletonObject().getQueueConnectionFactory(serviceName);
			connection = qcf.createQueueConnection();
			connection.start();
			
			requestQueue = JMSConfiguration.getSingletonObject().getRequestQueue(serviceName);
			
			// Non-transacted and auto-acknowledge, so the send takes effect without a commit.
			session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
			queueSender = session.createSender(requestQueue);
			TextMessage outMessage = session.createTextMessage(message);
			queueSender.send(outMessage);
			// The provider assigns the message ID during send, so it is read only afterwards. The
			// selector then makes recoitMessage take only replies whose correlation ID equals that
			// ID, so recoitMessage must follow envoieMessage on the same instance.
			setMessageID(outMessage.getJMSMessageID());
			setSelector("JMSCorrelationID = '" + getMessageID() + "'");
            
		} catch (JMSException e) {
			throw e;
		}
		finally {
			if (queueSender != null){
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
	}

	//Recoit un message fourni par le broker via la queue response
	
	public void recoitMessage(String serviceName) throws JMSException, NamingException {
		
		// The timeout is configured per service and passed to receive in milliseconds.
		waitTimeOutInt = JMSConfiguration.getSingletonObject().getWaitTimeOut(serviceName);
		
		try {	
			
			qcf = JMSConfiguration.getSingletonObject().getQueueConnectionFactory(serviceName);
			connection = qcf.createQueueConnection();
			// Consumers get no messages until the connection is started.
			connection.start();
			
			responseQueue = JMSConfiguration.getSingletonObject().getResponseQueue(serviceName);

			session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			queueReceiver = session.createReceiver(responseQueue, getSelector());
            
			// Returns null when the timeout passes.
			Message inMessage = queueReceiver.receive(waitTimeOutInt);
			String msgText = null;
			// A null message makes the cast yield null and getText throw; that is caught, so a
			// timeout leaves messageOut null. A non-text message throws an uncaught
			// ClassCastException instead.
			try{
				msgText = ((TextMessage) inMessage).getText();
			}catch(NullPointerException npe){
				// Pas de message
			}
			setMessageOut(msgText); //TextMsg: return java.lang.String
            
		} catch (JMSException e) {
			throw e;
		}
		finally {		
			if (queueReceiver != null){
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
	}
	
	/**
	 * This method returns the Message coming In
	 * @return Message Coming In
	 */
	public String getMessageIn() {
		return messageIn;
	}

	/**
	 * This method returns the message Coming OUt
	 * @return return the Message to send out
	 */
	public String getMessageOut() {
		return messageOut;
	}

	/**
	 * This method sets the Message coming In
	 * @param string message coming in
	 */
	public void setMessageIn(String string) {
		messageIn = string;
	}

	/**
	 * This method sets the Message received
	 * @param string message received
	 */
	public void setMessageOut(String string) {
		messageOut = string;
	}
	
	/**
	 * Method getMessageID.
	 * @return String
	 */
	public String getMessageID() {
		return messageID;
	}

	/**
	 * Method setMessageID.
	 * @param string
	 */
	public void setMessageID(String string) {
		messageID = string;
	}

	/**
	 * Method getSelector.
	 * @return String
	 */
	public String getSelector() {
		return selector;
	}

	/**
	 * Method setSelector.
	 * @param string
	 */
	public void setSelector(String string) {
		selector = string;
	}

}

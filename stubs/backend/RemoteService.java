// Stand-in for the back-end system behind the request and response queues, which can't be had
// here: it answers each request with the same text or bytes, correlated to the request's ID.
package backend;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

public class RemoteService implements MessageListener, AutoCloseable
{
    private final Connection connection;
    private final Session session;
    private final MessageProducer producer;

    public RemoteService(ConnectionFactory factory, Queue requestQueue, Queue responseQueue) throws JMSException
    {
        connection = factory.createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(responseQueue);
        session.createConsumer(requestQueue).setMessageListener(this);
        connection.start();
    }

    public void onMessage(Message request)
    {
        try
        {
            Message reply;
            if (request instanceof BytesMessage)
            {
                BytesMessage in = (BytesMessage) request;
                byte[] body = new byte[(int) in.getBodyLength()];
                in.readBytes(body);
                BytesMessage out = session.createBytesMessage();
                out.writeBytes(body);
                reply = out;
            }
            else
            {
                reply = session.createTextMessage(((TextMessage) request).getText());
            }
            reply.setJMSCorrelationID(request.getJMSMessageID());
            producer.send(reply);
        }
        catch (JMSException e)
        {
            e.printStackTrace();
        }
    }

    public void close() throws JMSException
    {
        connection.close();
    }
}

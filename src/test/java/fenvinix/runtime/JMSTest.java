/*
 * Exercises the JMS beans against echoing RemoteService instances. A text request must come back
 * to the bean that sent it, and a receive with nothing pending must time out empty. The DNT bean
 * must round-trip text and bytes and stamp its configured correlation ID. The test also pins the
 * configured JNDI names, and checks that a configuration singleton whose first use failed can
 * still be built later. The ECHO service is one instance shared by all tests, opened before them
 * and closed after; a DNTECHO service exists only inside the test that opens one.
 */
package fenvinix.runtime;

import static org.junit.Assert.*;

import backend.RemoteService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JMSTest
{
    static class EchoBean extends JMSBasicBean
    {
    }

    static class DNTBean extends JMSDNTBasicBean
    {
    }

    static RemoteService echo;

    @BeforeClass
    public static void startRemoteService() throws Exception
    {
        JMSConfiguration config = JMSConfiguration.getSingletonObject();
        echo = new RemoteService(config.getQueueConnectionFactory("ECHO"), config.getRequestQueue("ECHO"),
                                 config.getResponseQueue("ECHO"));
    }

    @AfterClass
    public static void stopRemoteService() throws Exception
    {
        echo.close();
    }

    /**
     * Opens a new echo service on the DNTECHO queues. The caller owns it and must close it, as the
     * try-with-resources below does.
     */
    static RemoteService dntEcho() throws Exception
    {
        JMSDNTConfiguration config = JMSDNTConfiguration.getSingletonObject();
        return new RemoteService(config.getQueueConnectionFactory("DNTECHO"), config.getRequestQueue("DNTECHO"),
                                 config.getResponseQueue("DNTECHO"));
    }

    @Test
    public void textRequestGetsItsOwnReply() throws Exception
    {
        // Expects the name configured for ECHO, ECHOSRV (see the last test), right-padded with
        // spaces to 8 characters: 7 letters plus one space.
        assertEquals("ECHOSRV ", new EchoBean().paddingService("ECHO", 8));
        EchoBean first = new EchoBean();
        EchoBean second = new EchoBean();
        first.envoieMessage("first", "ECHO");
        second.envoieMessage("second", "ECHO");
        // Replies are received in reverse order of sending. RemoteService sets each reply's
        // correlation ID to its request's message ID, so this passes only if a bean takes the
        // reply to its own request rather than whatever is first on the response queue.
        second.recoitMessage("ECHO");
        first.recoitMessage("ECHO");
        assertEquals("first", first.getMessageOut());
        assertEquals("second", second.getMessageOut());
    }

    @Test
    public void receiveWithNothingToAnswerTimesOut() throws Exception
    {
        EchoBean bean = new EchoBean();
        long start = System.currentTimeMillis();
        bean.recoitMessage("ECHO");
        assertNull(bean.getMessageOut());
        // The wait must last at least the ECHO time-out of 3000 ms that the last two tests read
        // from the configuration.
        assertTrue(System.currentTimeMillis() - start >= 3000);
    }

    @Test
    public void dntTextAndBytesRoundTrip() throws Exception
    {
        try (RemoteService service = dntEcho()) {
            DNTBean bean = new DNTBean();
            assertEquals("DNTSRV", bean.remoteServiceName("DNTECHO"));
            bean.envoieMessage("hello", "DNTECHO");
            bean.recoitMessage("DNTECHO");
            assertEquals("hello", bean.getMessageOut());

            // (byte) 0xBB is negative as a Java byte, so the round trip also covers a byte with
            // its high bit set.
            bean.envoieBytesMessage(new byte[] {1, 2, (byte) 0xBB}, "DNTECHO");
            bean.recoitBytesMessage("DNTECHO");
            BytesMessage reply = (BytesMessage) bean.getBytesMessage();
            // getBodyLength returns a long, cast here to size an array that takes the whole body.
            byte[] body = new byte[(int) reply.getBodyLength()];
            reply.readBytes(body);
            assertArrayEquals(new byte[] {1, 2, (byte) 0xBB}, body);
        }
    }

    @Test
    public void dntRequestCarriesTheConfiguredCorrelId() throws Exception
    {
        JMSDNTConfiguration config = JMSDNTConfiguration.getSingletonObject();
        QueueConnection connection = config.getQueueConnectionFactory("DNTECHO").createQueueConnection();
        try {
            connection.start();
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // No DNTECHO RemoteService is opened in this test, so the request stays on the queue
            // for this consumer; receive returns null if nothing arrives within 3000 ms.
            MessageConsumer requests = session.createConsumer(config.getRequestQueue("DNTECHO"));
            new DNTBean().envoieMessage("hello", "DNTECHO");
            Message request = requests.receive(3000);
            assertEquals("DNT0001", request.getJMSCorrelationID());
        } finally {
            connection.close();
        }
    }

    @Test
    public void configuredConnectionFactoryOpensAConnection() throws Exception
    {
        JMSParameters parameters = JMSParameters.getSingletonObject();
        assertEquals("jms/QCF", parameters.getQcfName());
        assertEquals("jms/RequestQueue", parameters.getQnameIn());
        assertEquals("jms/ResponseQueue", parameters.getQnameOut());
        assertEquals("3000", parameters.getWaitTimeOut());
        QueueConnection connection = JMSConnectionFactory.getSingletonObject().getQueueConnectionFactory()
                                                         .createQueueConnection();
        connection.start();
        connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).close();
        connection.close();
    }

    @Test
    public void configurationThatFailsAtFirstUseIsNotKept() throws Exception
    {
        // A context factory class that doesn't exist makes creating a JNDI initial context fail,
        // so each singleton's setup fails.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "no.such.ContextFactory");
        try {
            for (Class<?> type : new Class<?>[] {JMSConfiguration.class, JMSDNTConfiguration.class,
                                                 JMSConnectionFactory.class}) {
                // Setting the static ref field to null makes getSingletonObject run its setup
                // again under the broken factory, instead of returning an instance built by an
                // earlier test.
                Field ref = type.getDeclaredField("ref");
                ref.setAccessible(true);
                ref.set(null, null);
                try {
                    // Reflection wraps whatever getSingletonObject throws in an
                    // InvocationTargetException, and its cause must be an IllegalStateException.
                    type.getMethod("getSingletonObject").invoke(null);
                    fail(type.getName());
                } catch (InvocationTargetException expected) {
                    assertTrue(expected.getCause() instanceof IllegalStateException);
                }
            }
        } finally {
            // Cleared in finally so that the broken factory doesn't outlast this block, even when
            // an assertion above fails.
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
        // With the property gone, each singleton must build normally. That holds only if the
        // failed attempts left nothing in ref.
        assertEquals(3000, JMSConfiguration.getSingletonObject().getWaitTimeOut("ECHO"));
        assertEquals("ECHOSRV", JMSConfiguration.getSingletonObject().getRemoteServiceName("ECHO"));
        assertEquals("DNT0001", JMSDNTConfiguration.getSingletonObject().getCorrelId("DNTECHO"));
        assertNotNull(JMSConnectionFactory.getSingletonObject().getQueueConnectionFactory());
    }
}

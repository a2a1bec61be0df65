package fenvinix.runtime;

import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;

/**
 * Singleton holding one QueueConnectionFactory, whose JNDI name comes from JMSParameters. The
 * lookup runs until it succeeds once.
 */
public class JMSConnectionFactory {

    QueueConnectionFactory qcf = null;
    private static JMSConnectionFactory ref;

    private JMSConnectionFactory() {
        try {
            String qcfName = JMSParameters.getSingletonObject().getQcfName();
            // Recherche par JNDI de notre QueueConnectionFactory
            InitialContext ctx = new InitialContext();
            qcf = (QueueConnectionFactory) ctx.lookup(qcfName);
        } catch (Exception e) {
            throw new IllegalStateException("the queue connection factory could not be looked up", e);
        }
    }

    public static synchronized JMSConnectionFactory getSingletonObject() {
        if (ref == null) { // it's ok, we can call this constructor
            ref = new JMSConnectionFactory();
        }
        return ref;
    }

    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(); // pronounce that you can't
    }                                           // clone this object!

    public QueueConnectionFactory getQueueConnectionFactory() {
        return qcf;
    }

}

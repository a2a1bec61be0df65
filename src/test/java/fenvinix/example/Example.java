/*
 * Serves /example by reading the required service and message parameters, sending the message for
 * that service through a new JMS bean, then waiting for the bean's reply and printing its text.
 * main opens a RemoteService on the ECHO queues before Jetty starts taking requests, so a request
 * with service=ECHO gets an answer, and then blocks in join.
 */
package fenvinix.example;

import backend.RemoteService;

import fenvinix.runtime.JMSBasicBean;
import fenvinix.runtime.JMSConfiguration;
import fenvinix.runtime.servlet.BasicErrorManager;
import fenvinix.runtime.servlet.BasicServlet;
import fenvinix.runtime.servlet.RequestParameterException;

import java.io.IOException;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The library's example: a servlet that sends the request's message to a service through a JMS bean
 * and writes the reply, answered by the stand-in remote service on the in-VM broker.
 */
public class Example extends BasicServlet
{
    static class ServiceBean extends JMSBasicBean
    {
    }

    protected void performTask(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            String service = getRequestParameter(request, "service", true, null);
            String message = getRequestParameter(request, "message", true, null);
            ServiceBean bean = new ServiceBean();
            // Sending comes before receiving on the same bean. JMSTest shows that a receive with
            // nothing sent waits out the time-out and leaves getMessageOut null, which println
            // would write as the text null.
            bean.envoieMessage(message, service);
            bean.recoitMessage(service);
            response.getWriter().println(bean.getMessageOut());
        }
        catch (RequestParameterException e)
        {
            // Per ServletTest, the manager rethrows a RequestParameterException wrapped in a
            // ServletException, so a missing parameter still ends the request with an error.
            new BasicErrorManager().manage(e, request, response);
        }
        catch (JMSException | NamingException e)
        {
            throw new ServletException(e);
        }
    }

    public static void main(String[] args) throws Exception
    {
        JMSConfiguration config = JMSConfiguration.getSingletonObject();
        new RemoteService(config.getQueueConnectionFactory("ECHO"), config.getRequestQueue("ECHO"), config.getResponseQueue("ECHO"));
        // The port comes from the system property port, and 8080 is used when it is unset or not a
        // number.
        Server server = new Server(Integer.getInteger("port", 8080));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(Example.class, "/example");
        server.setHandler(context);
        server.start();
        server.join();
    }
}

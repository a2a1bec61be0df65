/*
 * Checked exception that BasicServlet.getInitParameter throws when a required servlet init
 * parameter is absent.
 */
package fenvinix.runtime.servlet;

public class InitParameterException extends Exception
{
    public InitParameterException(String message)
    {
        super(message);
    }
}

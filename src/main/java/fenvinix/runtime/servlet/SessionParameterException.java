/*
 * Checked exception for a session attribute that is required but absent, or of the wrong type.
 */
package fenvinix.runtime.servlet;

public class SessionParameterException extends Exception
{
    public SessionParameterException(String message)
    {
            super(message);
    }
}

/*
 * Checked exception for a request parameter that is required but missing, or not a valid number.
 */
package fenvinix.runtime.servlet;

public class RequestParameterException extends Exception
{
    public RequestParameterException(String message)
    {
        super(message);
    }
}

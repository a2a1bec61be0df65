/*
 * Checked exception LogonInfo raises for credentials it cannot use.
 */
package fenvinix.runtime.servlet;

public class SecurityException extends Exception
{
    public SecurityException(String message)
    {
        super(message);
    }
}

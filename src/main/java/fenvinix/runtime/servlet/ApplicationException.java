/*
 * Checked exception carrying either a message or a wrapped exception, the latter returned by
 * getException.
 */
package fenvinix.runtime.servlet;

public class ApplicationException extends Exception
{
   private Exception relay = null;

   public ApplicationException(String message)
   {
       super(message);
   }

   public ApplicationException(Exception e)
   {
       this.relay = e;
   }

   public Exception getException()
   {
       return this.relay;
   }

}

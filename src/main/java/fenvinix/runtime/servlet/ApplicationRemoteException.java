/*
 * Checked exception holding either a message or a wrapped exception. BasicErrorManager logs it and
 * rethrows it inside a ServletException.
 */
package fenvinix.runtime.servlet;

public class ApplicationRemoteException extends Exception
{
   private Exception relay = null;

   public ApplicationRemoteException(String message)
   {
       super(message);
   }

   public ApplicationRemoteException(Exception e)
   {
       this.relay = e;
   }

   public Exception getException()
   {
       return this.relay;
   }
}

/*
 * Default ErrorManagerInterface implementation. Each manage overload logs the exception at error
 * level, when that level is enabled, and then always ends by throwing. IOException and
 * ServletException are rethrown unchanged, so the caller receives the original object and stack
 * trace. Every other type is wrapped in a new ServletException, which the servlet container then
 * handles like any other servlet failure.
 */
package fenvinix.runtime.servlet;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BasicErrorManager implements ErrorManagerInterface
{
   /**
    * Static, so all instances share it. Each constructor call reassigns it to a logger named after
    * the runtime class, so a subclass instance logs under the subclass name.
    */
   protected static Log log = null;

   public BasicErrorManager()
   {
      super();
      log = LogFactory.getLog(this.getClass());
   }



   /**
    * Rethrows the same IOException object, so its type and stack trace reach the caller unchanged.
    */
   public void manage(IOException e, HttpServletRequest request, HttpServletResponse response) throws IOException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw e;
   }

   public void manage(ServletException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw e;
   }

   public void manage(InitParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      // Wrapping keeps this checked exception as the root cause of the ServletException, so it
      // stays reachable from the thrown ServletException.
      throw new ServletException(e);
   }

   public void manage(RequestParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }

   public void manage(SessionParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }

   /**
    * SecurityException here is this package's own checked class. A type in the same package takes
    * precedence over the implicitly imported java.lang.SecurityException.
    */
   public void manage(SecurityException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }

   public void manage(ApplicationException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }

   public void manage(ApplicationRemoteException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }

   public void manage(MalformedURLException e, HttpServletRequest request, HttpServletResponse response) throws ServletException
   {
      if (log.isErrorEnabled())
      {
         log.error(e);
      }
      throw new ServletException(e);
   }
}

/*
 * Contract for turning each exception type a servlet may meet into the outcome of the request. The
 * overload is chosen at compile time from the declared type, so a caller must catch the specific
 * type to reach its handler. The IOException overload may rethrow IOException, while the others
 * can only end by throwing ServletException.
 */
package fenvinix.runtime.servlet;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ErrorManagerInterface
{
   public abstract void manage(IOException e, HttpServletRequest request, HttpServletResponse response) throws IOException;

   public abstract void manage(ServletException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(InitParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(RequestParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(SessionParameterException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   /**
    * This SecurityException is the package's checked class, not java.lang.SecurityException.
    */
   public abstract void manage(SecurityException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(ApplicationException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(ApplicationRemoteException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;

   public abstract void manage(MalformedURLException e, HttpServletRequest request, HttpServletResponse response) throws ServletException;
}

/*
 * Abstract base for HTTP servlets. GET and POST both go to the subclass's performTask, and
 * protected helpers read and write init, request and session values in one common pattern. Each
 * reader first checks for a missing value: if the value is required it throws a package-specific
 * checked exception, otherwise it returns the caller's default. It then converts or type-checks
 * what it found. Writers skip null objects and box numbers, so the matching session readers find
 * Double and Integer values, and forward dispatches to another resource of the same web
 * application.
 */
package fenvinix.runtime.servlet;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasicServlet extends HttpServlet
{
    /**
     * Static and shared by every subclass; each constructor call reassigns it to a logger named
     * after the runtime class.
     */
    protected static Log log = null;

    public BasicServlet()
    {
        super();
        log = LogFactory.getLog(this.getClass());
    }

    /**
     * Subclasses put their request handling here. Because doGet and doPost both delegate to it,
     * one method serves both HTTP methods.
     */
    protected abstract void performTask(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // GET and POST take the same path; other HTTP methods keep HttpServlet's default handling.
        performTask(request, response);

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        performTask(request, response);
    }

    /**
     * Reads a servlet init parameter from the ServletConfig, and only an absent parameter counts
     * as missing. A required one raises InitParameterException naming it; otherwise defaultValue
     * is returned, which may itself be null. For example, an absent "pageSize" with required false
     * and default "20" returns "20".
     */
    protected String getInitParameter(String name, boolean isParameterRequired, String defaultValue) throws InitParameterException
    {
        String     value = this.getServletConfig().getInitParameter(name);

        if (isParameterRequired && value == null)
        {
            throw new InitParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the servlet configuration.").toString());
        }
        if (value == null)
        {
            return defaultValue;
        }
        return value;
    }

    /**
     * Returns the first value of the request parameter as given by getParameter. A present value
     * is returned exactly as sent, with no trimming.
     */
    protected String getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, String defaultValue) throws RequestParameterException
    {
        String     value = request.getParameter(name);
        if (isParameterRequired && value == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());
        }
        if (value == null)
        {
            return defaultValue;
        }
        return value;

    }

    /**
     * Used to get the parameter value from a multi-value parameter name.
     */
    protected String getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, String defaultValue, int index) throws RequestParameterException
    {
        // values holds every occurrence of the parameter in request order, and index picks one of
        // them. index must be zero or more.
        String[]     values = request.getParameterValues(name);

        if (isParameterRequired && values == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());
        }
        if (values == null)
        {
            return defaultValue;
        }

        // The range check runs only after the null check. With values {"a","b"}, index 1 returns
        // "b", while index 2 throws when required and returns defaultValue otherwise.
        if (isParameterRequired && values.length <= index)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] at index [").append(index).
                                append("] is not specified in the request.").toString());
        }
        if (values.length <= index)
        {
            return defaultValue;
        }

        return values[index];
    }


    /**
     * Integer variant. A missing value follows the same required-or-default rule, and a present
     * value must parse as a decimal int, else a RequestParameterException quotes the bad text.
     */
    protected int getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, int defaultValue) throws RequestParameterException
    {
        int          numberValue = 0;
        String     value = request.getParameter(name);

        if (isParameterRequired && value == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());

        }

        if (value == null)
        {
            return defaultValue;
        }


        try
        {
            // Integer.valueOf accepts only an optional sign and decimal digits. "42" gives 42 and
            // "-7" gives -7, while " 42", "4.2" and "2147483648" (beyond int range) throw
            // NumberFormatException.
            numberValue = (Integer.valueOf(value)).intValue();
        }
        catch(NumberFormatException e)
        {
            // A parse failure becomes the same checked type as a missing parameter, so a caller
            // handles both in one catch.
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] has an invalid number format : ").
                                append(value).
                                append(".").toString());
        }

        return numberValue;
    }


    /**
     * Used to get the parameter value from a multi-value parameter name.
     */
    protected int getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, int defaultValue, int index) throws RequestParameterException
    {
        int          numberValue = 0;
        // The index checks run before parsing, so an out-of-range index returns the default or
        // throws without any number conversion.
        String[]     values = request.getParameterValues(name);

        if (isParameterRequired && values == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());
        }
        if (values == null)
        {
            return defaultValue;
        }

        if (isParameterRequired && values.length <= index)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] at index [").append(index).
                                append("] is not specified in the request.").toString());
        }
        if (values.length <= index)
        {
            return defaultValue;
        }


        try
        {
            // With values {"3","x"}, index 0 returns 3 and index 1 throws, with a message naming
            // both the index and the text.
            numberValue = (Integer.valueOf(values[index])).intValue();
        }
        catch(NumberFormatException e)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] at index [").append(index).
                                append("] has an invalid number format : ").
                                append(values[index]).
                                append(".").toString());
        }

        return numberValue;
    }


    /**
     * Double variant of the single-value reader, with the same missing-value rule applied before
     * parsing.
     */
    protected double getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, double defaultValue) throws RequestParameterException
    {
        String     value = request.getParameter(name);
        double          numberValue = 0.0;

        if (isParameterRequired && value == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());
        }

        if (value == null)
        {
            return defaultValue;
        }

        try
        {
            // Double.valueOf ignores leading and trailing whitespace and accepts forms such as
            // "1.5", "1e3" and "NaN", so " 1.5 " yields 1.5, unlike the int readers.
            numberValue = (Double.valueOf(value)).doubleValue();
        }
        catch(NumberFormatException e)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] has an invalid number format : ").
                                append(value).
                                append(".").toString());
        }

        return numberValue;
    }


    /**
     * Used to get the parameter value from a multi-value parameter name.
     */
    protected double getRequestParameter(HttpServletRequest request, String name, boolean isParameterRequired, double defaultValue, int index) throws RequestParameterException
    {
        // Runs in the same order as the indexed int reader: null check, then range check, then
        // parsing of values[index].
        double          numberValue = 0;
        String[]     values = request.getParameterValues(name);

        if (isParameterRequired && values == null)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the request.").toString());
        }
        if (values == null)
        {
            return defaultValue;
        }


        if (isParameterRequired && values.length <= index)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] at index [").append(index).
                                append("] is not specified in the request.").toString());
        }
        if (values.length <= index)
        {
            return defaultValue;
        }

        try
        {
            numberValue = (Double.valueOf(values[index])).doubleValue();
        }
        catch(NumberFormatException e)
        {
            throw new RequestParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] at index [").append(index).
                                append("] has an invalid number format : ").
                                append(values[index]).
                                append(".").toString());
        }

        return numberValue;
    }


    /**
     * Stores value as a request attribute, not a request parameter. It is therefore visible to
     * resources reached through forward but not to getRequestParameter. A null value is skipped,
     * which leaves any earlier attribute of that name in place.
     */
    protected void setRequestParameter(HttpServletRequest request, String name, Object     value)
    {
        if(value != null)
        {
            request.setAttribute(name, value);
        }
    }



    /**
     * Reads a session attribute that must be a String. Absence follows the required-or-default
     * rule, and a present value of any other type raises SessionParameterException instead of
     * being converted.
     */
    protected String getSessionParameter(HttpSession session, String name, boolean isParameterRequired, String defaultValue) throws SessionParameterException
    {
        Object     value = session.getAttribute(name);

        if (isParameterRequired && value == null)
        {
            throw new SessionParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the HTTP session.").toString());
        }

        if (value == null)
        {
            return defaultValue;
        }


        // Comparing the exact class name acts like instanceof here, because String is final and no
        // subclass instance can be stored.
        if (value.getClass().getName().equals("java.lang.String"))
        {
          return (String)value;
        }
        else
        {
           throw new SessionParameterException(new StringBuffer("Session Parameter [").
                                         append(name).
                                         append("] is not a string.").toString());
        }


    }




    /**
     * Accepts only a java.lang.Double, which is what the double setSessionParameter stores. An
     * Integer or String holding the same number is rejected.
     */
    protected double getSessionParameter(HttpSession session, String name, boolean isParameterRequired, double defaultValue) throws SessionParameterException
    {
        Object     value = session.getAttribute(name);

        if (isParameterRequired && value == null)
        {
            throw new SessionParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the HTTP session.").toString());
        }

        if (value == null)
        {
            return defaultValue;
        }


        if (value.getClass().getName().equals("java.lang.Double"))
        {
          return ((Double)value).doubleValue();
        }
        else
        {
           throw new SessionParameterException(new StringBuffer("Session Parameter [").
                                         append(name).
                                         append("] is not a string.").toString());
        }


    }



    /**
     * Accepts only a java.lang.Integer, as stored by the int setSessionParameter. A value written
     * as Double is rejected rather than narrowed.
     */
    protected int getSessionParameter(HttpSession session, String name, boolean isParameterRequired, int defaultValue) throws SessionParameterException
    {
        Object     value = session.getAttribute(name);

        if (isParameterRequired && value == null)
        {
            throw new SessionParameterException(new StringBuffer("Parameter [").
                                append(name).
                                append("] is not specified in the HTTP session.").toString());
        }

        if (value == null)
        {
            return defaultValue;
        }


        if (value.getClass().getName().equals("java.lang.Integer"))
        {
          return ((Integer)value).intValue();
        }
        else
        {
           throw new SessionParameterException(new StringBuffer("Session Parameter [").
                                         append(name).
                                         append("] is not a string.").toString());
        }


    }




    /**
     * A null value is ignored, so an attribute already stored under this name stays.
     */
    protected void setSessionParameter(HttpSession session, String name, String value)
    {
        if(value != null)
        {
            session.setAttribute(name, value);
        }

    }


    /**
     * Boxes into Double so the double session reader can read it back.
     */
    protected void setSessionParameter(HttpSession session, String name, double value)
    {
            session.setAttribute(name, new Double(value));
    }


    /**
     * Boxes into Integer, the only type the int session reader accepts.
     */
    protected void setSessionParameter(HttpSession session, String name, int value)
    {
            session.setAttribute(name, new Integer(value));
    }




    /**
     * Forwards to another resource of the same web application. location is context-relative and
     * must begin with "/" for ServletContext.getRequestDispatcher. The response must not yet be
     * committed, or the forward raises IllegalStateException.
     */
    protected void forward(HttpServletRequest request, HttpServletResponse response, String location) throws ServletException, IOException
    {
        ServletContext     sc = this.getServletConfig().getServletContext();
        RequestDispatcher rd = sc.getRequestDispatcher(location);

        // The context returns null when it cannot build a dispatcher for the path; that case is
        // turned into a ServletException naming the location.
        if (rd == null)
        {
            throw new ServletException(new StringBuffer("RequestDispatcher cannot be allocated for location : ").
                                append(location).
                                append(".").toString());
        }
        rd.forward(request, response);
    }


}

package fenvinix.runtime.servlet;

import static org.junit.Assert.*;

import com.ibm.ws.security.web.FormLoginInfo;
import com.ibm.ws.webcontainer.session.IHttpSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServletTest
{
    interface Body
    {
        Object run(Probe servlet, HttpServletRequest request, HttpServletResponse response) throws Exception;
    }

    /** Runs the test's body in the container and writes its result, or the name of what it threw. */
    public static class Probe extends BasicServlet
    {
        /**
         * Set by the test thread and read by Jetty's request thread, hence volatile.
         */
        static volatile Body body;

        protected void performTask(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            try {
                Object result = body.run(this, request, response);
                // A null result writes nothing, which leaves the response to whatever the body
                // did, as with a forward.
                if (result != null) {
                    response.getWriter().print(result);
                }
            } catch (Exception e) {
                // Writing the exception's name as an ordinary response lets the caller read it as
                // text and assert on it.
                response.getWriter().print(e.getClass().getSimpleName());
            }
        }
    }

    public static class Target extends HttpServlet
    {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            // Prints the request attribute x, or null if it is unset, so a forward shows whether
            // setRequestParameter's value arrived.
            response.getWriter().print("target " + request.getAttribute("x"));
        }
    }

    interface Call
    {
        void run() throws Exception;
    }

    static Server server;
    static String base;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startContainer() throws Exception
    {
        // Port 0 lets the system pick a free port; base is built from the port actually bound once
        // start returns.
        server = new Server(0);
        // SESSIONS enables getSession, and SECURITY installs the ConstraintSecurityHandler that
        // the cast below relies on.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        context.addServlet(Probe.class, "/*").setInitParameter("greeting", "hello");
        context.addServlet(Target.class, "/target");
        UserStore users = new UserStore();
        // The password holds a colon, so logonInfoFromTheRequest checks that the Basic credentials
        // split at the first colon only.
        users.addUser("user", Credential.getCredential("pa:ss"), new String[] {"user"});
        HashLoginService login = new HashLoginService("fenvinix");
        login.setUserStore(users);
        Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, Constraint.ANY_AUTH);
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setConstraint(constraint);
        mapping.setPathSpec("/secure/*");
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
        security.setLoginService(login);
        security.setAuthenticator(new BasicAuthenticator());
        security.addConstraintMapping(mapping);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + server.getURI().getPort();
    }

    @AfterClass
    public static void stopContainer() throws Exception
    {
        server.stop();
    }

    static String call(String method, String path, String authorization, Body body) throws IOException
    {
        // Set before connecting, so the request thread sees this test's body.
        Probe.body = body;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        if (authorization != null) {
            // Basic credentials are user:password in Base64. Taking the pair as one string lets a
            // test send a malformed one such as nocolon.
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authorization.getBytes(StandardCharsets.ISO_8859_1)));
        }
        // getInputStream throws an IOException on an error status, so a failed request fails the
        // test instead of returning an error page as text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String get(String query, Body body) throws IOException
    {
        return call("GET", "/probe?" + query, null, body);
    }

    /**
     * Returns what the call threw, for identity or type checks, and raises AssertionError if the
     * call returned normally.
     */
    static Exception thrown(Call call)
    {
        try {
            call.run();
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("nothing thrown");
    }

    @Test
    public void getAndPostReachPerformTask() throws IOException
    {
        assertEquals("GET", call("GET", "/probe", null, (s, r, x) -> r.getMethod()));
        assertEquals("POST", call("POST", "/probe", null, (s, r, x) -> r.getMethod()));
    }

    @Test
    public void requestParameterRules() throws IOException
    {
        // A missing required parameter throws even when a default is given, and a missing optional
        // one gives the default. One that is present but empty gives an empty string even when
        // required.
        assertEquals("RequestParameterException", get("", (s, r, x) -> s.getRequestParameter(r, "p", true, "d")));
        assertEquals("d", get("", (s, r, x) -> s.getRequestParameter(r, "p", false, "d")));
        assertEquals("", get("p=", (s, r, x) -> s.getRequestParameter(r, "p", true, "d")));
        // The default's type selects the parse: 0 reads n as an int, and 0.0 reads f as a double.
        assertEquals("42 2.5", get("n=42&f=2.5", (s, r, x) -> s.getRequestParameter(r, "n", true, 0) + " " + s.getRequestParameter(r, "f", true, 0.0)));
        // A value that doesn't parse to the default's type throws even when the parameter is
        // optional, since 4.2 is not an int.
        assertEquals("RequestParameterException", get("n=4.2", (s, r, x) -> s.getRequestParameter(r, "n", false, 0)));
        assertEquals("RequestParameterException", get("f=x", (s, r, x) -> s.getRequestParameter(r, "f", false, 0.0)));
        // The last argument indexes the parameter's values. For a=x&a=y, index 1 gives y, and
        // index 2 is past the end, so the optional read gives d. For n, index 1 gives 2, and for
        // f, index 0 gives 0.5.
        assertEquals("y d 2 0.5", get("a=x&a=y&n=1&n=2&f=0.5", (s, r, x) -> s.getRequestParameter(r, "a", true, "d", 1) + " "
                + s.getRequestParameter(r, "a", false, "d", 2) + " " + s.getRequestParameter(r, "n", true, 0, 1) + " " + s.getRequestParameter(r, "f", true, 0.0, 0)));
        // A required index past the end throws, and so does a value at the index that doesn't
        // parse.
        assertEquals("RequestParameterException", get("a=x", (s, r, x) -> s.getRequestParameter(r, "a", true, "d", 1)));
        assertEquals("RequestParameterException", get("n=1&n=x", (s, r, x) -> s.getRequestParameter(r, "n", true, 0, 1)));
    }

    @Test
    public void initParameterRules() throws IOException
    {
        // Probe's servlet holder sets greeting to hello, and a missing optional init parameter
        // gives the default.
        assertEquals("hello d", get("", (s, r, x) -> s.getInitParameter("greeting", true, null) + " " + s.getInitParameter("missing", false, "d")));
        assertEquals("InitParameterException", get("", (s, r, x) -> s.getInitParameter("missing", true, "d")));
    }

    @Test
    public void sessionParametersRoundTripByType() throws IOException
    {
        assertEquals("v 7 2.5 d", get("", (s, r, x) -> {
            HttpSession session = r.getSession();
            s.setSessionParameter(session, "s", "v");
            // Setting null leaves the stored v in place, as the expected result shows.
            s.setSessionParameter(session, "s", (String) null);
            s.setSessionParameter(session, "i", 7);
            s.setSessionParameter(session, "f", 2.5);
            return s.getSessionParameter(session, "s", true, "") + " " + s.getSessionParameter(session, "i", true, 0) + " "
                    + s.getSessionParameter(session, "f", true, 0.0) + " " + s.getSessionParameter(session, "missing", false, "d");
        }));
        assertEquals("SessionParameterException", get("", (s, r, x) -> {
            // No CookieHandler is set, so HttpURLConnection sends no session cookie and each call
            // gets a new session; i must be stored again before reading it. A value stored as an
            // int, read with a double default, throws SessionParameterException.
            s.setSessionParameter(r.getSession(), "i", 7);
            return s.getSessionParameter(r.getSession(), "i", true, 0.0);
        }));
        assertEquals("SessionParameterException", get("", (s, r, x) -> s.getSessionParameter(r.getSession(), "missing", true, 0)));
    }

    @Test
    public void forwardCarriesRequestAttributes() throws IOException
    {
        assertEquals("target v", get("", (s, r, x) -> {
            s.setRequestParameter(r, "x", "v");
            // As with sessions, null leaves the attribute at v, which Target prints after the
            // forward.
            s.setRequestParameter(r, "x", null);
            s.forward(r, x, "/target");
            // Returning null keeps Probe from writing anything after Target's output.
            return null;
        }));
    }

    @Test
    public void errorManagerRethrowsOrWraps()
    {
        BasicErrorManager manager = new BasicErrorManager();
        IOException io = new IOException("io");
        ServletException servlet = new ServletException("servlet");
        RequestParameterException parameter = new RequestParameterException("parameter");
        SecurityException security = new SecurityException("security");
        // IOException and ServletException come back as the same instances.
        // RequestParameterException comes back inside a ServletException, and SecurityException
        // comes back as the cause of what is thrown. A null request and response are accepted in
        // all four cases.
        assertSame(io, thrown(() -> manager.manage(io, null, null)));
        assertSame(servlet, thrown(() -> manager.manage(servlet, null, null)));
        Exception wrapped = thrown(() -> manager.manage(parameter, null, null));
        assertTrue(wrapped instanceof ServletException);
        assertSame(parameter, wrapped.getCause());
        assertSame(security, thrown(() -> manager.manage(security, null, null)).getCause());
    }

    @Test
    public void logonInfoFromTheRequest() throws IOException
    {
        Body logon = (s, r, x) -> {
            LogonInfo info = new LogonInfo(r);
            return info.getUser() + " " + info.getPassword();
        };
        // On /secure/probe Jetty checks the credentials first, and LogonInfo splits user:pa:ss
        // into user and pa:ss. A header without a colon throws SecurityException.
        assertEquals("user pa:ss", call("GET", "/secure/probe", "user:pa:ss", logon));
        assertEquals("SecurityException", call("GET", "/probe", "nocolon", logon));
        // without the header, from the form login info that the host's session holds
        FormLoginInfo form = () -> "secret";
        assertEquals("null secret", get("", (s, r, x) -> {
            HttpSession real = r.getSession();
            // The dynamic proxy makes the real Jetty session also implement the host's
            // IHttpSession. getSecurityInfo returns form, and any other call goes to the real
            // session.
            HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class, IHttpSession.class},
                    (proxy, method, args) -> method.getName().equals("getSecurityInfo") ? form : method.invoke(real, args));
            // Only the no-argument getSession is overridden, so the test passes only if LogonInfo
            // asks for the session through it.
            return logon.run(s, new HttpServletRequestWrapper(r) {
                public HttpSession getSession()
                {
                    return session;
                }
            }, x);
        }));
    }

    @Test
    public void logonInfoFromAPropertiesFile() throws Exception
    {
        ClassLoader loader = getClass().getClassLoader();
        // A classpath: location is resolved by the class loader, and the logon.properties on the
        // test classpath holds user app.
        assertEquals("app", new LogonInfo(loader, "classpath:logon.properties").getUser());
        // TemporaryFolder gives each test a fresh folder and removes it afterwards.
        File file = folder.newFile("logon.properties");
        Files.write(file.toPath(), "user=u\npassword=p\n".getBytes(StandardCharsets.ISO_8859_1));
        // A file URI and a plain path both name the same file here.
        assertEquals("p", new LogonInfo(loader, file.toURI().toString()).getPassword());
        assertEquals("u", new LogonInfo(loader, file.getPath()).getUser());
        Files.write(file.toPath(), "user=\npassword=p\n".getBytes(StandardCharsets.ISO_8859_1));
        // An empty user value throws SecurityException, and a missing classpath resource throws
        // IOException.
        assertTrue(thrown(() -> new LogonInfo(loader, file.getPath())) instanceof SecurityException);
        assertTrue(thrown(() -> new LogonInfo(loader, "classpath:missing.properties")) instanceof IOException);
    }
}

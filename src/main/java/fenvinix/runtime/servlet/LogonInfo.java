/*
 * Holds a user name and password, filled in directly, from an HTTP request, or from a properties
 * source. From a request, the user comes from getRemoteUser. The password comes from the
 * authorization header when one is present, otherwise from the container's form login data in the
 * session.
 */
package fenvinix.runtime.servlet;

import com.ibm.ws.security.web.FormLoginInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

public class LogonInfo implements Serializable {
    protected static Log log = LogFactory.getLog(LogonInfo.class);
    private String user = null;
    private String password = null;

    public LogonInfo() {
    }

    public LogonInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public LogonInfo(HttpServletRequest request)
            throws IOException, fenvinix.runtime.servlet.SecurityException {
        String   header = request.getHeader("authorization");
        this.user = request.getRemoteUser();

        // The first six characters are dropped before decoding, the length of the basic scheme
        // word plus its space.
        if (header != null) {
            // bypass basic
            String encwobasic = header.substring(6);
            // decode
            byte[] authBytes = Base64.getMimeDecoder().decode(encwobasic);
            // The bytes are read as ISO-8859-1, one character per byte. The user part before the
            // colon is discarded, since user comes from getRemoteUser.
            String decodedAuth = new String(authBytes, "ISO8859_1");
            // split at the first ":" so the password itself may contain ":"
            int sepindex = decodedAuth.indexOf(":");

            // For decoded "user:p:q", sepindex is 4 and password becomes "p:q".
            if (sepindex < 0) {
                throw new SecurityException("bad request user authentication.");
            }
            this.password = decodedAuth.substring(sepindex + 1);
        } else { //Formed Login Info
            HttpSession session = request.getSession();
            FormLoginInfo loginInfo = null;
            try {
                // Probes for the newer session interface class. If it is absent, the older
                // LoginInfoUtilV4 path is used instead.
                Class.forName("com.ibm.ws.webcontainer.session.IHttpSession");
                loginInfo = LoginInfoUtil.getLoginInfo(session);
            } catch (ClassNotFoundException cfe) {
                if (log.isDebugEnabled()) {
                    log.debug(cfe);
                }
                loginInfo = LoginInfoUtilV4.getLoginInfo(session);
            }
            // If the session has no login info, password stays null.
            if (loginInfo != null) {
                this.password = loginInfo.getPassword();
            }
        }
    }

    public LogonInfo(ClassLoader classLoader, String uri)
            throws IOException, MalformedURLException, SecurityException {
        Properties   properties = new Properties();
        InputStream  stream = null;

        // "classpath:" loads a resource named after its ten-character prefix. file: and http: URLs
        // are opened through URL, and anything else is treated as a local file path.
        if (uri.startsWith("classpath:")) {
            stream = classLoader.getResourceAsStream(uri.substring(10));
        } else if (uri.startsWith("file:") || uri.startsWith("http:")) {
            URL url = new URL(uri);
            stream = url.openStream();
        } else {
            stream = new FileInputStream(uri);
        }
        if (stream == null) {
            throw new IOException(new StringBuffer("Unable to find ").
                                  append(uri).append(" properties file").toString());
        }

        try {
            properties.load(stream);
        } finally {
            stream.close();
        }
        // Missing keys default to empty. An empty user raises SecurityException, while an empty
        // password is kept.
        user = properties.getProperty("user", "");
        password = properties.getProperty("password", "");
        if (user.equals("")) {
            throw new SecurityException("Invalid user/password");
        }

    }

    public String getPassword() {
        return this.password;
    }

    public String getUser() {
        return this.user;
    }

    public void setPassword(String apassword) {
        this.password = apassword;
    }


    public void setUser(String auser) {
        this.user = auser;
    }

}

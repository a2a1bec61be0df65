/*
 * Reads form login info by casting the session to the newer container session interface; any other
 * session type raises ClassCastException.
 */
package fenvinix.runtime.servlet;

import com.ibm.ws.security.web.FormLoginInfo;
import com.ibm.ws.webcontainer.session.IHttpSession;

import javax.servlet.http.HttpSession;

public class LoginInfoUtil
{
    public static FormLoginInfo getLoginInfo(HttpSession session)
    {
        IHttpSession isession = (IHttpSession)session;
        FormLoginInfo loginInfo = (FormLoginInfo) isession.getSecurityInfo();

        return(loginInfo);
    }

}

/*
 * Same lookup as LoginInfoUtil, but through the older session interface, which LogonInfo uses when
 * the newer class cannot be loaded.
 */
package fenvinix.runtime.servlet;

import com.ibm.servlet.personalization.sessiontracking.IHttpSession;
import com.ibm.ws.security.web.FormLoginInfo;

import javax.servlet.http.HttpSession;

public class LoginInfoUtilV4
{
  public static FormLoginInfo getLoginInfo(HttpSession session)
  {
      IHttpSession isession = (IHttpSession)session;
      FormLoginInfo loginInfo = (FormLoginInfo) isession.getSecurityInfo();
      return(loginInfo);
  }
}

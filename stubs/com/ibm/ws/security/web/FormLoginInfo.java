// Stand-in for the WebSphere application server's FormLoginInfo (the host's type, served by no
// registry): only the member this library calls.
package com.ibm.ws.security.web;

public interface FormLoginInfo
{
    public String getPassword();
}

// Stand-in for the older WebSphere application server's session type (the host's type, served by
// no registry): only the member this library calls. The host's session implements it.
package com.ibm.servlet.personalization.sessiontracking;

public interface IHttpSession
{
    public Object getSecurityInfo();
}

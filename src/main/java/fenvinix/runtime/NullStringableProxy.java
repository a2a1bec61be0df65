package fenvinix.runtime;

import fenvinix.runtime.servlet.ApplicationException;
import fenvinix.runtime.servlet.ApplicationRemoteException;
import fenvinix.runtime.servlet.LogonInfo;

/**
 * This is a Null stringable proxy without any implementation
 *
 */
public class NullStringableProxy implements StringableProxyInterface
{
	/**
	 * Makes no call. userAuth, serviceName and in are ignored, and the same out object comes back
	 * unchanged.
	 */
	public StringableObject execute(LogonInfo userAuth, String serviceName, StringableObject in,
		StringableObject out) throws ApplicationException, ApplicationRemoteException
	{
		return out;
	}
	
	/**
	 * Same as the four-argument form. The protocol name is ignored.
	 */
	public StringableObject execute(LogonInfo userAuth, String serviceName, StringableObject in,
		StringableObject out, String TSProtocolName) throws ApplicationException,
											      ApplicationRemoteException
	{
		return out;
	}
	
	//static method to create instances of this class
	public static NullStringableProxy getDefaultProxy()
	{
		// Returns a new instance on every call.
		return new NullStringableProxy();
	}
}

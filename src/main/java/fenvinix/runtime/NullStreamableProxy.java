package fenvinix.runtime;

import fenvinix.runtime.servlet.ApplicationException;
import fenvinix.runtime.servlet.ApplicationRemoteException;
import fenvinix.runtime.servlet.LogonInfo;

/**
 * This is a Null streamable proxy without any implementation
 *
 */
public class NullStreamableProxy implements StreamableProxyInterface
{
	/**
	 * Makes no call. userAuth, serviceName and in are ignored, and the same out object comes back
	 * unchanged.
	 */
	public StreamableObject execute(LogonInfo userAuth, String serviceName, StreamableObject in,
		StreamableObject out) throws ApplicationException, ApplicationRemoteException
	{
		return out;
	}
	
	/**
	 * Same as the four-argument form. The protocol name is ignored.
	 */
	public StreamableObject execute(LogonInfo userAuth, String serviceName, StreamableObject in,
		StreamableObject out, String TSProtocolName) throws ApplicationException,
											      ApplicationRemoteException
	{
		return out;
	}
	
	//static method to create instances of this class
	public static NullStreamableProxy getDefaultProxy()
	{
		// Returns a new instance on every call.
		return new NullStreamableProxy();
	}
}

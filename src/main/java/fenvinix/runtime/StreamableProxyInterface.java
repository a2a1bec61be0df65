/*
 * Declares the proxy call for StreamableObject data, taking the caller's LogonInfo, a method name,
 * an input object and an output object.
 */
package fenvinix.runtime;

import fenvinix.runtime.servlet.ApplicationException;
import fenvinix.runtime.servlet.ApplicationRemoteException;
import fenvinix.runtime.servlet.LogonInfo;

/**
 * Proxy interface definition for use with StreamableObject instances
 *
 */
public interface StreamableProxyInterface {
	public StreamableObject execute(LogonInfo userAuth, String methodName, StreamableObject in,
									StreamableObject out) throws ApplicationException, ApplicationRemoteException;

	/**
	 * Adds a TSProtocolName argument; NullStreamableProxy returns out unchanged from both forms.
	 */
	public StreamableObject execute(LogonInfo userAuth, String methodName, StreamableObject in,
									StreamableObject out, String TSProtocolName) throws ApplicationException, ApplicationRemoteException;
}

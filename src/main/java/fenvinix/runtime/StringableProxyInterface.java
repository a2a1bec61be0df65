/*
 * Declares the proxy call for StringableObject data; NullStringableProxy implements it by
 * returning out unchanged.
 */
package fenvinix.runtime;

import fenvinix.runtime.servlet.ApplicationException;
import fenvinix.runtime.servlet.ApplicationRemoteException;
import fenvinix.runtime.servlet.LogonInfo;

public interface StringableProxyInterface {
	public StringableObject execute(LogonInfo userAuth, String methodName, StringableObject in,
									StringableObject out) throws ApplicationException, ApplicationRemoteException;

	/**
	 * Same call with an added TSProtocolName argument.
	 */
	public StringableObject execute(LogonInfo userAuth, String methodName, StringableObject in,
									StringableObject out, String TSProtocolName) throws ApplicationException, ApplicationRemoteException;
}

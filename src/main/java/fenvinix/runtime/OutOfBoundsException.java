package fenvinix.runtime;

/**
	OutOfBoundsException: unable to read or write from	a stream of data
*/
public class OutOfBoundsException extends RuntimeException {
	/**
	 * Unchecked, so read and write methods can throw it without callers declaring it.
	 */
	public OutOfBoundsException(String message) {
		super(message);
	}
}

package valtetix.appcoe.core.util;

import org.eclipse.core.runtime.ILog;

/**
 * the exception class that records its cause in the platform log
 * 
 * 
 */
public class AppCOEException extends Exception {

	/** version number */
	private static final long serialVersionUID = 0L;

	/**
	 * constructor
	 * 
	 * @param cause
	 *            - the exception to record
	 */
	public AppCOEException(Throwable cause) {
		super(cause);
		// The constructor logs the cause, so every instance is recorded, even one that is caught
		// or never thrown.
		ILog.of(AppCOEException.class).error(String.valueOf(cause), cause);
	}
}

package valtetix.appcoe.license.manager;

/**
 * the exception class
 * 
 * 
 */
public class LicenseNotFoundException extends Exception {

	/** the message that is dispayed when the exception is thrown */
	private static final String MSG = "No valid licenses could be found.  " +
			"Make sure that all license files are located in the license directory of AppCOE and have a .lic extension";

	/** version number */
	private static final long serialVersionUID = 0L;

	/**
	 * constructor
	 */
	public LicenseNotFoundException () {
		// The same fixed message covers both a missing license directory and a directory with no
		// valid features.
		super(MSG);
	}
}

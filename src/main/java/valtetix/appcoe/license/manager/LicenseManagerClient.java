package valtetix.appcoe.license.manager;

/**
 * the main class
 * 
 * 
 */
public abstract class LicenseManagerClient {

	/**
	 * Holds the object created by the most recent getInstance call.
	 */
	public static LicenseManagerClient instance = null;
	
	/**
	 * string that identifies a OSA license
	 */
	public static final String LIC_OSA_INDEX = "00";

	/**
	 * string that identifies a OSA (POSIX) license
	 */
	public static final String LIC_OSA_POSIX_INDEX = "01";

	/**
	 * string that identifies a OSC (Nucleus) license
	 */
	public static final String LIC_OSC_NUCLEUS_INDEX = "02";

	/**
	 * string that identifies a OSC (pSOS+) license
	 */
	public static final String LIC_OSC_PSOS_INDEX = "03";

	/**
	 * string that identifies a OSC (VxWorks) license
	 */
	public static final String LIC_OSC_VXWORKS_INDEX = "04";

	/**
	 * string that identifies a OSA (uITRON) license
	 */
	public static final String LIC_UITRON_OSA_INDEX = "05";

	/**
	 * string that identifies the ADA changer
	 */
	public static final String LIC_ADA_CHANGER_INDEX = "06";

	/**
	 * string that identifies the ADA compiler license
	 */
	public static final String LIC_ADA_COMPILER_INDEX = "07";

	/**
	 * string that identifies a OSA (Windows) license
	 */
	public static final String LIC_WINDOWS_OSA_INDEX = "08";
	
	
	/**
	 * string that identifies a OSC (ThreadX) license
	 */
	public static final String LIC_OSC_THREADX_INDEX = "09";

	/**
	 * string that identifies a OSC (FreeRTOS) license
	 */
	public static final String LIC_OSC_FREERTOS_INDEX = "10";

	/**
	 * string that identifies a OSC (uC/OS) license
	 */
	public static final String LIC_OSC_UCOS_INDEX = "11";

	/**
	 * string that identifies a OSC (VRTX) license
	 */
	public static final String LIC_OSC_VRTX_INDEX = "12";

	/**
	 * string that identifies a OSC (QNX) license
	 */
	public static final String LIC_OSC_QNX_INDEX = "13";

	/**
	 * string that identifies a OSC (RTLinux) license
	 */
	public static final String LIC_OSC_RTLINUX_INDEX = "14";

	
	
	/**
	 * creates an instance of one of the license manager classes.
	 * 
	 * @return - an instance of one of the license manager classes
	 * @throws LicenseNotFoundException
	 */
	public static final LicenseManagerClient getInstance() throws LicenseNotFoundException {
		// Every call builds a new implementation, which rereads the licenses, and replaces
		// instance.
		instance = new LicenseManagerImplClient();
		return instance;
	}
	
	/**
	 * get the value of a license key
	 * 
	 * @param featureName
	 *            - the name of the license key
	 * 
	 * @return - the value of the license key
	 */
	public abstract String getFeature(String featureName);
	
	
	/**
	 * 
	 * @param featureName - an application defined feature in the format Feature_<Three Digit Feature Number>
	 * @return true, if the feature is defined for the product
	 */
	public abstract boolean checkLicense(String featureName);	
	

}

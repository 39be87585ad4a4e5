package valtetix.appcoe.license.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import valtetix.appcoe.core.util.AppCOEException;
import valtetix.appcoe.license.Activator;
import valtetix.appcoe.license.util.ByteHex;
import valtetix.appcoe.license.util.DateParser;
import valtetix.appcoe.license.util.FileUtil;
import valtetix.appcoe.license.util.GetMacAddress;
import valtetix.appcoe.license.util.UnicodeEncoder;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * the class that reads a single file
 * 
 * 
 */
@SuppressWarnings("restriction")
public class LicenseFile {

	/**
	 * Prefix of feature names; getFeatures copies only names starting with "Feature".
	 */
	public static final String LIC_HEADER = "Feature_";

	public static final String LIC_LIB_HEADER = LIC_HEADER + "LIB_";

	/**
	 * string that identifies the HOST_TYPE Index
	 */
	public static final String LIC_HOST_INDEX = LIC_HEADER + "1";

	/**
	 * string that identifies a platform appcoe host
	 */
	public static final String LIC_appcoe_HOST = LIC_HEADER + "100";

	/**
	 * string that identifies a ADA Changer host
	 */
	public static final String LIC_ADA_CHANGER_HOST = LIC_HEADER + "106";

	public static final String NEVER = "never";

	private static final String LIC_IP_ADDRESS = "IP Address";

	/**
	 * 86,400,000 milliseconds, which fits in an int.
	 */
	private static final int MS_A_DAY = 1000 * 60 * 60 * 24;

	private static final String EXPIRATION = "Expiration";

	private static final String SIGNATURE = "Signature";

	public static final String LIC_APPLICATION_FUNCTION_PROFILING = LIC_HEADER
			+ "006";

	public static final String LIC_PLATFORM_API_PROFILING = LIC_HEADER + "007";

	/** a string representation of all the names and values in the file */
	private String data = null;

	/** the key that is used to verify the license signature */
	private byte[] key;

	/** the list of names read in */
	private List<String> names;

	/** the properties read in */
	private Properties prop;

	/** the license file */
	private File filename;

	private static final int DAYS_LEFT_UNTIL_LICENSE_EXPIRES = 30;

	/**
	 * constructor for the class
	 * 
	 * @param key
	 *            - the signature verification key
	 * @param filename
	 *            - file to be read
	 * 
	 * @throws LicenseNotFoundException
	 */
	public LicenseFile(byte[] key, File filename)
			throws LicenseNotFoundException {
		this.filename = filename;
		this.key = key;
		prop = new Properties();
		names = new ArrayList<String>();

		// read the file
		readFile();
	}

	/**
	 * retrieve a string representation of all the names and values in the file
	 * 
	 * @return - a string representation of all the names and values in the file
	 */
	public String format() {
		// This text is what the signature covers: names in file order, the Signature line and
		// empty names left out, one "name=value\n" per entry. Changing the order, separators or
		// encoding makes existing signatures fail to verify.
		StringBuffer buf = new StringBuffer();

		// create a string out of the names and values
		Iterator<String> it = names.iterator();
		while (it.hasNext()) {
			String key = it.next();

			// skip empty names and the signature itself
			if (key.length() == 0 || SIGNATURE.equals(key))
				continue;

			// make sure all characters are converted to the Unicode Latin code
			// set
			String value = UnicodeEncoder.encode(prop.getProperty(key));

			buf.append(key).append('=').append(value).append('\n');
		}

		// keep the string for later
		data = buf.toString();

		return data;
	}

	/**
	 * number of days until the license expires
	 * 
	 * @return - number of days until the license expires, -1 if there is no
	 *         expiration field, or 0 if it does not expire
	 */
	public int daysLeft() {
		// get the expiration date and convert it to milliseconds
		String expiration = prop.getProperty(EXPIRATION);

		// no expiration field
		if (expiration == null) {
			// isValid treats any negative result as expired, so a file without this field fails as
			// expired.
			return -1;
		}

		// if there is no expiration date or it says never then return it has no
		// "days left"
		if (expiration.trim().length() == 0 || expiration.indexOf("never") != -1)

			return 0;

		// get the expiration date
		Date licDate = DateParser.toUtilDate(expiration);

		// calculate the current difference in time
		long time = licDate.getTime() - System.currentTimeMillis();

		// convert the difference into days
		int days = 1 + (int) (time / MS_A_DAY);

		// Division truncates toward zero before adding one: 36 hours ahead gives 2, 12 hours ago
		// gives 1, 30 hours ago gives 0, and only 50 hours ago gives -1.
		return days;
	}

	/**
	 * get the list of features found in the file
	 * 
	 * @return - a list of the features
	 * 
	 * @throws GeneralSecurityException
	 */
	public Properties getFeatures() throws GeneralSecurityException {
		// Stays empty and is returned only for a valid file.
		Properties list = new Properties();

		// requires the license file to be valid
		if (isValid()) {

			// collect all keys in the license file that begin with "Feature" if it is a valid license
			for (int i = 0; i < names.size(); ++i) {
				String prop_name = names.get(i);
				if (prop_name.startsWith("Feature")) {
					list.setProperty(prop_name, prop.getProperty(prop_name));
				}
			}
			return list;
		} else {

			// If the license file is invalid, rename the file by appending .inv
			File invFile = new File(filename.getAbsolutePath() + ".inv");

			// Copies and then deletes rather than renaming; true only when the original was
			// deleted.
			boolean ren = renameFile(filename, invFile);

			if (!ren) {
				
				showMessage(
						"AppCOE was unable to aquire permissions to modify the license file "
								+ filename.getName()
								+ "\nThis may result in multiple invalid license warnings."
								+ "\nPlease correct the licensing issue and relaunch AppCOE.\n"
								+ " For Tech Support visit: http://vendor.example/support/",
						"Fatal License Error");
				
			}
		}

		// Null marks an invalid file; LicenseClient skips it and reads the other files.
		return null;
	}

	private boolean renameFile(File source, File invFile) {
		boolean delete = false;
		// Permissions are opened so the source can be read for the copy and deleted afterwards.
		source.setReadable(true);
		source.setWritable(true);
		byte[] buffer = new byte[1024];
		try {
			FileInputStream fis = new FileInputStream(source);
			FileOutputStream fos = new FileOutputStream(invFile);
			int c = fis.read(buffer);
			while (c != -1) {
				fos.write(buffer, 0, c);
				c = fis.read(buffer);
			}
			fis.close();
			fos.flush();
			fos.close();
			delete = source.delete();
		} catch (IOException e) {
			new AppCOEException(e);
		}
		return delete;
	}

	/**
	 * check whether the license is valid
	 * 
	 * @return - true if the file is valid, false otherwise
	 * 
	 * @throws GeneralSecurityException
	 */
	public boolean isValid() throws GeneralSecurityException {
		// Set true only after every check passes; the finally block relies on it to decide whether
		// to show the error.
		boolean goodLicense = false;

		// make sure there is a signature
		final String signature = prop.getProperty(SIGNATURE);
		String error = new String();
		try {
			// Checks run in this order: signature present, signature verified, not expired, then
			// expiry warning, MAC address and host license.
			if (signature == null || signature.trim().length() <= 0) {
				error = " Does not contain a signature";
			}

			// validate the signature
			else if (!SignatureUtilClient.verify(format(), ByteHex
					.convert(signature), key)) {
				error = " Does not contain a valid signature";
			}

			// if the license has expired then it's not valid
			else if (daysLeft() < 0) {
				String daysLeftString;
				if (Math.abs(daysLeft()) == 1)
					daysLeftString = " day";
				else
					daysLeftString = " days";

				error = " expired " + Math.abs(daysLeft()) + daysLeftString
						+ " ago.";
			}

			else {
				//check to see that the expiration is only 30 days away .. if so show message
				if (!Activator.warningBox) {
					// Activator.warningBox is shared by all files, so at most one warning or error
					// dialog appears per session.
					final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
					final boolean state = prefStore.getBoolean("expiryWarning");
					
					if (daysLeft() <= DAYS_LEFT_UNTIL_LICENSE_EXPIRES) {
						if (!state) {
							Activator.warningBox = true;
							// The dialog runs later on the UI thread, after isValid has already
							// returned.
							Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										String daysLeftString;
										
										if (daysLeft() == 1)
											daysLeftString = " day.\n";
										else
											daysLeftString = " days.\n";
											
											MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(null, 
													"License Expires Soon", "Your License Will Expire Within : " +
													daysLeft() + daysLeftString
													+ "Please Contact:\n\n"
													+ "Sample Vendor Corp.\n"
													+ "Email: sales@vendor.example\n"
													+ "Tel: (555) 010-0100\n"
													+ "Toll Free: 1-800-555-0199\n"
													+ "Fax: (555) 010-0101\n" + "Web: www.vendor.example",
													"Do Not Show Me This Message", 
													state, 
													prefStore,
													"expiryWarning");					
									// Stores the toggle so the "Do Not Show" choice persists
									// across launches.
									prefStore.setValue("expiryWarning", dialog.getToggleState());
									}
							});
						}
					} else {
						// Clearing the preference while more than 30 days remain lets the warning
						// appear again when expiry next gets near.
						prefStore.setValue("expiryWarning", false);
					}
					
				}
				
				// validate the mac address
				if (isValidMac()) {
					
					// make sure there is a platform host license
					if (isValidappcoeLicense()
							|| isValidAdaLicense()) {					
						goodLicense = true;
					} else {
						error = " Does not contain a valid host license";
					}
				} else {
					error = " Does not contain a valid MAC Address";
				}
			}
		}catch (IllegalArgumentException e) {
			// Thrown while converting the signature or evaluating the expiration.
			error = " signature is corrupt";
		} finally {
			// if the license is invalid, inform the user that it will be renamed with a .inv (invalid) extension
			if (!goodLicense) {
				// Only the first invalid file in a session produces this message.
				if (!Activator.warningBox) {
					Activator.warningBox = true;
					showMessage(
							"The license file "
									+ filename.getAbsolutePath()
									+ error
									+ "\nThe file will be renamed to "
									+ filename.getName() + ".inv",
							"License Error");
				}
			}

		}
		return goodLicense;
	}

	public  String getPlatformHostLicenseName() {

		// get the key that represents a platform appcoe host license
		String feature = null;
		feature = prop.getProperty(LIC_appcoe_HOST);

		return feature;
	}

	private boolean isValidappcoeLicense() {

		// get the key that represents a platform appcoe host license
		String feature = getPlatformHostLicenseName();

		if (feature != null)
			return true;

		return false;
	}

	private boolean isValidAdaLicense() {

		// get the key that represents an ADA changer host license
		String feature = getPlatformAdaLicenseName();

		if (feature != null)
			return true;

		return false;
	}

	private String getPlatformAdaLicenseName() {

		// get the key that represents an ADA changer host license for the
		// platform the host is running on
		String platform = Platform.getOS();
		String feature = null;

		if ("win32".equals(platform)) {

			// Each present tier overrides the previous one, so the last tier in this list that
			// exists wins, with _UDK taking precedence. Operating systems other than these three
			// get null.
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK");

		}

		else if ("linux".equals(platform)) {

			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK");

		}

		else if ("solaris".equals(platform)) {
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_3K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_50K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_150K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_500K+");
			if (prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK") != null)
				feature = prop.getProperty(LIC_ADA_CHANGER_HOST + "_UDK");
		}

		else
			return null;

		return feature;
	}

	private boolean isValidMac() {

		// The "IP Address" field is matched by exact string against the host's MAC addresses; a
		// missing field never matches.
		String mac_feature = prop.getProperty(LIC_IP_ADDRESS);
		try {
			LinkedList<String> adresses = new GetMacAddress().getMacAddresses();
			if (!adresses.contains(mac_feature))
				return false;
		} catch (IOException e) {
			new AppCOEException (e);
			return false;
		}

		return true;

	}

	/**
	 * read the file
	 * 
	 * @throws LicenseNotFoundException
	 */
	private void readFile() throws LicenseNotFoundException {

		FileUtil file;

		try {
			// read the file
			file = new FileUtil(filename);

			// get the list of names and the properties from the file
			file.read(names, prop);
			// Names keep their file order for format(); on a read error both stay as far as they
			// were filled, and the file then fails validation.
			file.close();
		} catch (FileNotFoundException e) {
			new AppCOEException (e);
		} catch (IOException e) {
			new AppCOEException (e);
		}
	}
	
	private void showMessage(final String message, final String messageTitle) {
		// Posted to the UI thread so this can be called from any thread.
		Display.getDefault().asyncExec(new Runnable() {

		    @Override
		    public void run() {
		    	MessageDialog.openInformation(null, messageTitle, message);
		    }
		});

		
	}
}

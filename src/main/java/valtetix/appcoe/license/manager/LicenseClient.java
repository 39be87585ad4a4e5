package valtetix.appcoe.license.manager;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Properties;

import valtetix.appcoe.core.util.AppCOEException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * the class that reads the licenses
 * 
 * 
 */
public class LicenseClient {
	/** the properties read in */
	private Properties prop;

	/** the key that is used to verify the license signatures */
	private byte[] key;

	/** the name of the license directory */
	private static final String LICENSE_DIRECTORY_NAME = "license";

	/**
	 * constructor
	 * 
	 * @param key
	 *            - the signature verification key
	 */
	private LicenseClient(byte[] key) {
		this.key = key;
		prop = new Properties();
	}

	/**
	 * load a license
	 * 
	 * @param key
	 *            - the signature verification key
	 * 
	 * @return - the license reader object
	 * 
	 * @throws LicenseNotFoundException
	 */
	public static LicenseClient loadLicense(byte[] key)
			throws LicenseNotFoundException {
		// Reading happens here, so a caller only ever gets a client whose files were read, or the
		// exception.
		LicenseClient lic = new LicenseClient(key);
		lic.readFiles();
		return lic;
	}

	/**
	 * get the value of a license key
	 * 
	 * @param name
	 *            - the name of the license key
	 * 
	 * @return - the value of the license key
	 */
	public String getFeature(String name) {
		// Null when no valid file defines the name.
		return prop.getProperty(name);
	}

	/**
	 * read the license files
	 * 
	 * @throws LicenseNotFoundException
	 */
	private void readFiles() throws LicenseNotFoundException {

		// read the directory for the list of licenses
		Location loc = Platform.getInstallLocation();
		
		// Path part of the install location URL; on win32 the leading slash is dropped, e.g.
		// "/C:/app/" becomes "C:/app/".
		String path = loc.getURL().getPath();
		
		if ("win32".equals(Platform.getOS())) {
			path = path.substring(1);
		}
		
		// Guarantees exactly one separator before the license directory name.
		if (!path.endsWith("/")) {
			path += "/";
		}
		File license_dir = new File(path + LICENSE_DIRECTORY_NAME);
		
		// listFiles returns null when the directory is missing or is not a directory, which is
		// reported as no license.
		File[] licenses = license_dir.listFiles();
		if (licenses != null ){
			for (int i = 0; i < licenses.length; ++i) {
				// if it's a file and ends with a .lic extension then read it
				if (licenses[i].isFile() && licenses[i].getName().endsWith(".lic")) {
					LicenseFile license = new LicenseFile(key, licenses[i]);
					try {
						// read in the properties
						Properties features = license.getFeatures();
						if (features != null) {
							// Features from later files overwrite same-named features from earlier
							// ones, and listing order is not defined by the platform.
							prop.putAll(features);
	
						} else {
							continue;
						}
					} catch (GeneralSecurityException e) {
						new AppCOEException (e);
					}
				}
			}
			// Throws when the files present gave no feature at all.
			if (prop.isEmpty())
				throw new LicenseNotFoundException();
		}
		else{
			throw new LicenseNotFoundException();
		}
	}
}

package valtetix.appcoe.license;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import valtetix.appcoe.license.manager.LicenseManagerClient;
import valtetix.appcoe.license.manager.LicenseNotFoundException;

/**
 * the example that does the IDE's part: it starts the plug-in in an OSGi framework on an install
 * folder, asks for the features named and shows the dialogs that the plug-in posts
 * 
 * 
 */
public class Start {

	/**
	 * start the framework with every bundle on the class path
	 * 
	 * @param install
	 *            - the install folder, whose license directory is read
	 * 
	 * @return - the started framework
	 * 
	 * @throws Exception
	 */
	public static Framework startFramework(File install) throws Exception {
		Map<String, String> props = new HashMap<>();
		// The plug-in reads its license directory from the install area.
		props.put("osgi.install.area", install.toURI().toString());
		// The instance area is the workspace that receives the platform log.
		props.put("osgi.instance.area", new File(install, "instance").toURI().toString());
		props.put(Constants.FRAMEWORK_STORAGE, new File(install, "configuration").getAbsolutePath());
		// The bundle cache is wiped when the framework is first initialised, so bundles of an
		// earlier run are not reused.
		props.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Atomos installs every bundle found on the class path.
		Framework framework = Atomos.newAtomos().newFramework(props);
		framework.start();
		// the IDE opens its workspace, which moves the platform log to .metadata/.log there
		Platform.getLogFileLocation();
		return framework;
	}

	/**
	 * @param args
	 *            - the install folder, then the names of the features to show
	 */
	public static void main(String[] args) throws Exception {
		// Made absolute before it is turned into the install URI.
		Framework framework = startFramework(new File(args[0]).getAbsoluteFile());
		try {
			LicenseManagerClient client = LicenseManagerClient.getInstance();
			for (int i = 1; i < args.length; ++i) {
				// Each feature is printed with both query results, for comparison.
				System.out.println(args[i] + ": checkLicense=" + client.checkLicense(args[i])
						+ " getFeature=" + client.getFeature(args[i]));
			}
		} catch (LicenseNotFoundException e) {
			System.out.println(e.getMessage());
		}
		// Running the event loop until it is empty shows the dialogs the plug-in posted. The
		// display is disposed before the framework stops.
		Display display = Display.getDefault();
		while (display.readAndDispatch()) {
		}
		display.dispose();
		framework.stop();
		// A timeout of 0 waits with no limit.
		framework.waitForStop(0);
	}
}

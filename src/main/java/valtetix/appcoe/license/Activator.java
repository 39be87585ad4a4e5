package valtetix.appcoe.license;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * the activator class that controls the plug-in life cycle
 * 
 * 
 */
public class Activator extends Plugin {

	/** true once a license warning or error has been shown in this session */
	public static boolean warningBox = false;

	/** the shared instance */
	private static Activator plugin;

	/** the preferences of the plug-in */
	private PreferenceStore preferenceStore;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null until start has run and again after stop, so callers cannot rely
		// on it outside that span.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The store exists only if getPreferenceStore was called. Saving it here is what carries
		// settings from one launch to the next.
		if (preferenceStore != null) {
			preferenceStore.save();
		}
		plugin = null;
		super.stop(context);
	}

	/**
	 * get the shared instance
	 * 
	 * @return - the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * get the preference store of the plug-in, kept in its state location
	 * 
	 * @return - the preference store
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			// The store is built on first use, not in start, and lives in the bundle's state
			// location.
			File file = getStateLocation().append("pref_store.ini").toFile();
			preferenceStore = new PreferenceStore(file.getAbsolutePath());
			// A missing file means a first launch, and the store starts empty.
			if (file.exists()) {
				try {
					preferenceStore.load();
				} catch (IOException e) {
					getLog().error(e.getMessage(), e);
				}
			}
		}
		return preferenceStore;
	}
}

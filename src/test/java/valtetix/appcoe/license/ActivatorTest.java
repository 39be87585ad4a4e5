/*
 * Stops and restarts the plug-in bundle to check that a preference set before the stop is saved by
 * Activator.stop and read back from pref_store.ini by the next instance's store.
 */
package valtetix.appcoe.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {

	@Test
	public void startsAndKeepsItsPreferencesFromOneLaunchToTheNext() throws Exception {
		Fixture.begin();
		Bundle bundle = Activator.getDefault().getBundle();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		Activator.getDefault().getPreferenceStore().setValue("expiryWarning", true);

		bundle.stop();
		assertNull(Activator.getDefault());
		// With the activation-policy option the bundle waits in STARTING, so the plain start below
		// is what makes the new Activator.
		bundle.start(Bundle.START_ACTIVATION_POLICY);
		assertEquals(Bundle.STARTING, bundle.getState());
		bundle.start();

		assertTrue(Activator.getDefault().getPreferenceStore().getBoolean("expiryWarning"));
	}
}

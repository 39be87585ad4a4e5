/*
 * Checks LicenseClient.loadLicense on the license directory of the fixture install. The features
 * of each validly signed .lic file are merged into one client. Refused files are renamed with an
 * .inv suffix and skipped. LicenseNotFoundException is expected when no file is valid or the
 * directory is gone.
 */
package valtetix.appcoe.license.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import valtetix.appcoe.license.Fixture;

public class LicenseClientTest {

	@Test
	public void mergesTheFeaturesOfEveryValidFile() throws Exception {
		Fixture.begin();
		Fixture.write("a.lic", Fixture.valid("Feature_101=POSIX"));
		Fixture.write("b.lic", Fixture.valid("Feature_102=Nucleus"));

		LicenseClient client = LicenseClient.loadLicense(Fixture.publicKey());

		assertEquals("POSIX", client.getFeature("Feature_101"));
		assertEquals("Nucleus", client.getFeature("Feature_102"));
		assertEquals("AppCOE Host", client.getFeature("Feature_100"));
		// Customer is a header line, not a feature, so no value comes back for it.
		assertNull(client.getFeature("Customer"));
	}

	@Test
	public void skipsInvalidFilesAndReadsTheOthers() throws Exception {
		Fixture.begin();
		for (int i = 0; i < 4; ++i)
			Fixture.writeText("bad" + i + ".lic", "Feature_100=AppCOE Host\nFeature_103=pSOS\n");
		Fixture.write("good1.lic", Fixture.valid("Feature_101=POSIX"));
		Fixture.write("good2.lic", Fixture.valid("Feature_102=Nucleus"));

		LicenseClient client = LicenseClient.loadLicense(Fixture.publicKey());

		assertEquals("POSIX", client.getFeature("Feature_101"));
		assertEquals("Nucleus", client.getFeature("Feature_102"));
		assertNull(client.getFeature("Feature_103"));
		for (int i = 0; i < 4; ++i)
			assertTrue(new File(Fixture.install, "license/bad" + i + ".lic.inv").exists());		assertEquals(1, Fixture.dialogs(false).size());
	}

	@Test
	public void findsNoLicenseWhenNoFileIsValidOrThereIsNoDirectory() throws Exception {
		Fixture.begin();
		File bad = Fixture.writeText("a.lic", "Feature_100=AppCOE Host\nSignature=ABCD\n");
		// b.txt holds a validly signed license but lacks the .lic ending, so it is expected to be
		// ignored and left in place.
		File notALicense = Fixture.write("b.txt", Fixture.valid());

		assertThrows(LicenseNotFoundException.class, () -> LicenseClient.loadLicense(Fixture.publicKey()));
		assertFalse(bad.exists());
		assertTrue(notALicense.exists());

		notALicense.delete();
		new File(bad.getPath() + ".inv").delete();
		// Deleting the now empty directory sets up the second case, where there is no license
		// directory at all.
		assertTrue(bad.getParentFile().delete());
		assertThrows(LicenseNotFoundException.class, () -> LicenseClient.loadLicense(Fixture.publicKey()));
	}
}

/*
 * Checks one LicenseFile at a time against files signed with the fixture's key: what format,
 * daysLeft, isValid and getFeatures return, and the dialog text given for each reason a file is
 * refused. Each test starts from Fixture.begin, so the license directory is empty, no dialog is
 * pending and the expiry-warning preference is off. refusal clears Activator.warningBox before
 * each file so that every refused file shows its own License Error dialog, then cuts the reason
 * out of that dialog's text.
 */
package valtetix.appcoe.license.manager;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Before;
import org.junit.Test;

import valtetix.appcoe.license.Activator;
import valtetix.appcoe.license.Fixture;

public class LicenseFileTest {

	@Before
	public void begin() throws Exception {
		Fixture.begin();
	}

	@Test
	public void readsAndChecksOneFile() throws Exception {
		String expiration = LocalDate.now().plusDays(45).toString();
		File file = Fixture.write("a.lic", "IP Address=" + Fixture.mac, "Expiration=" + expiration,
				"Customer=Test", "Feature_100=AppCOE Host", "Feature_101=a=b");
		LicenseFile license = new LicenseFile(Fixture.publicKey(), file);

		// format gives the signed lines in file order, without the Signature line.
		assertEquals("IP Address=" + Fixture.mac + "\nExpiration=" + expiration
				+ "\nCustomer=Test\nFeature_100=AppCOE Host\nFeature_101=a=b\n", license.format());
		assertEquals(45, license.daysLeft());
		assertTrue(license.isValid());
		Properties features = license.getFeatures();
		// Only the two Feature_ lines count as features; IP Address, Expiration and Customer do
		// not.
		assertEquals(2, features.size());
		assertEquals("a=b", features.getProperty("Feature_101"));
		assertEquals("AppCOE Host", license.getPlatformHostLicenseName());
		// With 45 days left no expiry warning is posted, unlike the 10-day case further down.
		assertTrue(Fixture.dialogs(false).isEmpty());
	}

	@Test
	public void refusesAMissingChangedOrUnreadableSignature() throws Exception {
		File changed = Fixture.write("a.lic", Fixture.valid());
		// Changing a line after signing leaves the signature well formed but no longer matching
		// the text.
		Files.writeString(changed.toPath(), Files.readString(changed.toPath()).replace("=Test", "=Other"));
		assertEquals(" Does not contain a valid signature", refusal(changed));

		assertEquals(" Does not contain a signature",
				refusal(Fixture.writeText("b.lic", "Feature_100=AppCOE Host\n")));
		File halfPair = Fixture.write("c.lic", Fixture.valid());
		// trim drops the final newline, so the appended 0 lands on the signature hex and leaves an
		// odd number of digits, which cannot be read as bytes.
		Files.writeString(halfPair.toPath(), Files.readString(halfPair.toPath()).trim() + "0\n");
		assertEquals(" signature is corrupt", refusal(halfPair));
	}

	@Test
	public void refusesAnExpiredOrUnreadableExpiration() throws Exception {
		// A date 10 days past is reported as 9 days ago, and a file with no Expiration line as 1
		// day ago.
		assertEquals(" expired 9 days ago.",
				refusal(Fixture.write("a.lic", Fixture.lines(LocalDate.now().minusDays(10).toString()))));
		assertEquals(" expired 1 day ago.", refusal(Fixture.write("b.lic", Fixture.lines(null))));
		// An unreadable date is reported under the same reason as an unreadable signature.
		assertEquals(" signature is corrupt", refusal(Fixture.write("c.lic", Fixture.lines("soon"))));

		// never is accepted with daysLeft 0, and an empty date also gives 0.
		LicenseFile never = new LicenseFile(Fixture.publicKey(), Fixture.write("d.lic", Fixture.lines("never")));
		assertEquals(0, never.daysLeft());
		assertTrue(never.isValid());
		assertEquals(0, new LicenseFile(Fixture.publicKey(), Fixture.write("e.lic", Fixture.lines(""))).daysLeft());
	}

	@Test
	public void needsThisMachineAndAHostLicense() throws Exception {
		String[] otherMachine = Fixture.valid();
		// Index 1 is the IP Address line that Fixture.lines writes, so this puts in another
		// machine's address.
		otherMachine[1] = "IP Address=0A0B0C0D0E0F";
		assertEquals(" Does not contain a valid MAC Address", refusal(Fixture.write("a.lic", otherMachine)));

		String[] noHost = Fixture.valid();
		// Index 3 is Feature_100, since lines writes Customer, IP Address, Expiration, then the
		// host feature.
		noHost[3] = "Feature_101=POSIX";
		assertEquals(" Does not contain a valid host license", refusal(Fixture.write("b.lic", noHost)));

		// A Feature_106_50K line is accepted in place of a host license, though
		// getPlatformHostLicenseName then gives null.
		noHost[3] = "Feature_106_50K=Ada-C/C++ Changer";
		LicenseFile ada = new LicenseFile(Fixture.publicKey(), Fixture.write("c.lic", noHost));
		assertTrue(ada.isValid());
		assertNull(ada.getPlatformHostLicenseName());
	}

	@Test
	public void tellsWhenAnInvalidFileCannotBeRenamed() throws Exception {
		File bad = Fixture.writeText("a.lic", "Feature_100=AppCOE Host\n");
		// A directory named a.lic.inv blocks renaming the refused file, so it keeps its old name
		// and two dialogs are expected, the last a fatal error naming the file.
		new File(bad.getPath() + ".inv").mkdir();

		assertNull(new LicenseFile(Fixture.publicKey(), bad).getFeatures());

		assertTrue(bad.exists());
		assertThat(Fixture.lastDialog(2, "Fatal License Error", false), containsString("license file a.lic\n"));
	}

	@Test
	public void signsCharactersOutsideAsciiAsEscapes() throws Exception {
		String signed = "Feature_100=AppCOE Host\nIP Address=" + Fixture.mac + "\nExpiration=never\nOwner=M\\u00FCller\n";
		File file = Fixture.writeText("a.lic", signed.replace("\\u00FC", "\u00FC") + "Signature="
				+ Fixture.sign(signed) + "\n");

		LicenseFile license = new LicenseFile(Fixture.publicKey(), file);

		assertEquals(signed, license.format());
		assertTrue(license.isValid());
	}

	@Test
	public void warnsOfExpiryWithinThirtyDaysUntilToldNotTo() throws Exception {
		// Ten days left makes the first load post a warning, and ticking its toggle sets
		// expiryWarning.
		File soon = Fixture.write("a.lic", Fixture.lines(LocalDate.now().plusDays(10).toString()));
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		assertTrue(new LicenseFile(Fixture.publicKey(), soon).isValid());
		assertThat(Fixture.lastDialog(1, "License Expires Soon", true), containsString("Within : 10 days."));
		assertTrue(store.getBoolean("expiryWarning"));

		// With warningBox cleared, only the saved preference can keep the second load silent.
		Activator.warningBox = false;
		assertTrue(new LicenseFile(Fixture.publicKey(), soon).isValid());
		assertTrue(Fixture.dialogs(false).isEmpty());

		// Loading a license 400 days from expiry turns expiryWarning off again.
		assertTrue(new LicenseFile(Fixture.publicKey(), Fixture.write("b.lic", Fixture.valid())).isValid());
		assertFalse(store.getBoolean("expiryWarning"));
	}

	/** the reason that the License Error dialog gives for an invalid file */
	private static String refusal(File file) throws Exception {
		Activator.warningBox = false;
		assertFalse(new LicenseFile(Fixture.publicKey(), file).isValid());
		String text = Fixture.lastDialog(1, "License Error", false);
		String prefix = "The license file " + file.getAbsolutePath();
		assertTrue(text, text.startsWith(prefix));
		// The reason runs from just after the path to the end of its line, for example " Does not
		// contain a signature".
		return text.substring(prefix.length()).split("\n")[0];
	}
}

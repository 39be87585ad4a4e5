package valtetix.appcoe.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import valtetix.appcoe.license.util.GetMacAddress;

/**
 * the plug-in started once in a framework on an install folder of the tests' own, with a key pair
 * of their own to sign license files
 */
public class Fixture {

	/**
	 * The folder is assigned last, so if the first start fails, the next begin tries again.
	 */
	public static File install;

	public static KeyPair keys;

	public static String mac;

	/**
	 * start the framework once, and begin each test with an empty license directory and no dialog
	 * shown in the session
	 */
	public static synchronized void begin() throws Exception {
		// The framework, the key pair and the MAC are made once per JVM and shared by every test.
		if (install == null) {
			File folder = Files.createTempDirectory("install").toFile();
			Start.startFramework(folder);
			KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
			// A DSA pair, to match the SHA1withDSA verification.
			generator.initialize(1024);
			keys = generator.generateKeyPair();
			// The first address of this machine, so that the "IP Address" line of a test license
			// matches. An empty list throws.
			mac = new GetMacAddress().getMacAddresses().getFirst();
			install = folder;
		}
		File dir = new File(install, "license");
		dir.mkdirs();
		// Files of earlier tests are deleted so that each test sees only its own licenses.
		for (File file : dir.listFiles())
			file.delete();
		// Draining the event loop closes any dialog an earlier test left queued.
		dialogs(false);
		// Both flags are reset so each test can see warning dialogs again.
		Activator.warningBox = false;
		Activator.getDefault().getPreferenceStore().setValue("expiryWarning", false);
	}

	public static byte[] publicKey() {
		return keys.getPublic().getEncoded();
	}

	/** the lines of a license for this machine with a host license, then the lines given */
	public static String[] lines(String expiration, String... more) {
		// Tests rely on this order: with an expiration, index 1 is the IP Address and index 3 is
		// Feature_100. lines(null) shifts the later lines down by one.
		List<String> lines = new ArrayList<>(List.of("Customer=Test", "IP Address=" + mac));
		if (expiration != null)
			lines.add("Expiration=" + expiration);
		lines.add("Feature_100=AppCOE Host");
		lines.addAll(List.of(more));
		return lines.toArray(new String[0]);
	}

	/** the lines of a valid license that expires in 400 days, then the lines given */
	public static String[] valid(String... more) {
		// 400 days is far enough ahead that no expiry warning is shown.
		return lines(LocalDate.now().plusDays(400).toString(), more);
	}

	/** the signature of the text in hex */
	public static String sign(String text) throws Exception {
		Signature signer = Signature.getInstance("SHA1withDSA");
		signer.initSign(keys.getPrivate());
		signer.update(text.getBytes(StandardCharsets.UTF_8));
		// Lower-case hex; ByteHex reads either case.
		return HexFormat.of().formatHex(signer.sign());
	}

	/** a license file of the lines, signed over them */
	public static File write(String name, String... lines) throws Exception {
		// Each line, the last included, ends in "\n", and that whole text is what gets signed. The
		// Signature line is added after it and is not signed.
		String text = String.join("\n", lines) + "\n";
		return writeText(name, text + "Signature=" + sign(text) + "\n");
	}

	public static File writeText(String name, String text) throws Exception {
		File file = new File(install, "license/" + name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * run the event loop, closing each dialog that it opens, and check their number and the title
	 * of the last one
	 * 
	 * @return - the texts of the last dialog
	 */
	public static String lastDialog(int count, String title, boolean toggle) {
		List<String> dialogs = dialogs(toggle);
		assertEquals(count, dialogs.size());
		// A count of 0 throws here, so use dialogs(...).isEmpty() to expect no dialog.
		String last = dialogs.get(count - 1);
		assertTrue(last, last.startsWith(title + "\n"));
		// For "License Error\nThe license file ...", this returns "The license file ...".
		return last.substring(title.length() + 1);
	}

	/**
	 * run the event loop, closing each dialog that it opens
	 * 
	 * @param toggle
	 *            - whether to tick the toggle of a dialog before it is closed
	 * @return - the title and the texts of each dialog
	 */
	public static List<String> dialogs(boolean toggle) {
		Display display = Display.getDefault();
		List<String> seen = new ArrayList<>();
		// The filter sees every shell as it is shown, including modal dialogs opened inside this
		// loop.
		Listener close = event -> {
			if (event.widget instanceof Shell shell) {
				StringBuilder text = new StringBuilder(shell.getText());
				read(shell, text, toggle);
				seen.add(text.toString());
				// The close is queued rather than done inside the Show event, so the dialog
				// finishes opening first. The loop below dispatches the queued closes too.
				display.asyncExec(() -> {
					// The shell may already be gone when the queued close runs.
					if (!shell.isDisposed())
						shell.close();
				});
			}
		};
		display.addFilter(SWT.Show, close);
		while (display.readAndDispatch()) {
		}
		// The filter is removed so that later event loops keep their dialogs open.
		display.removeFilter(SWT.Show, close);
		return seen;
	}

	private static void read(Composite parent, StringBuilder text, boolean toggle) {
		for (Control control : parent.getChildren()) {
			// Labels with no text are skipped, and each text is added on a line of its own.
			if (control instanceof Label label && !label.getText().isEmpty())
				text.append('\n').append(label.getText());
			if (control instanceof Button button && (button.getStyle() & SWT.CHECK) != 0 && toggle) {
				// setSelection alone sends no Selection event, so the listeners are notified by
				// hand.
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, new Event());
			}
			// Dialog controls sit in nested composites, so the search goes down each one.
			if (control instanceof Composite composite)
				read(composite, text, toggle);
		}
	}
}

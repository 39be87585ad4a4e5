/*
 * Checks that building an AppCOEException writes its cause to the platform log, which the
 * fixture's framework keeps in instance/.metadata/.log under the test install folder.
 */
package valtetix.appcoe.core.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import valtetix.appcoe.license.Fixture;

public class AppCOEExceptionTest {

	@Test
	public void recordsItsCauseInThePlatformLog() throws Exception {
		Fixture.begin();
		// The nanosecond suffix makes the text unique, so an entry left by an earlier run cannot
		// pass the check.
		String marker = "disk gone " + System.nanoTime();

		new AppCOEException(new IOException(marker));

		File log = new File(Fixture.install, "instance/.metadata/.log");
		assertTrue(Files.readString(log.toPath()).contains("java.io.IOException: " + marker));
	}
}

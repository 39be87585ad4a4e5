/*
 * Checks LicenseManagerClient.getInstance and the feature queries of the LicenseManagerImplClient
 * it returns. The first test lets getInstance load with its own built-in key, which refuses a file
 * signed with the fixture's key. The others build the manager through clientOf, which first loads
 * the directory with the fixture's key, then makes the static LicenseClient.loadLicense return
 * that client while getInstance runs.
 */
package valtetix.appcoe.license.manager;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;

import java.io.File;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import valtetix.appcoe.license.Fixture;

public class LicenseManagerClientTest {

	private static final String POSIX = "POSIX Interface on AppCOE Host";

	@Test
	public void theProductKeyRefusesAFileSignedWithAnotherKey() throws Exception {
		Fixture.begin();
		File file = Fixture.write("a.lic", Fixture.valid());

		// No file passes under the built-in key, so getInstance throws and the file is renamed
		// with .inv.
		assertThrows(LicenseNotFoundException.class, LicenseManagerClient::getInstance);

		assertFalse(file.exists());
		assertTrue(new File(file.getPath() + ".inv").exists());
		assertThat(Fixture.lastDialog(1, "License Error", false),
				containsString("a.lic Does not contain a valid signature"));
	}

	@Test
	public void answersFeatureQueries() throws Exception {
		LicenseManagerImplClient client = clientOf("Feature_101=" + POSIX);

		assertEquals(POSIX, client.getFeature("Feature_101"));
		assertTrue(client.checkLicense("Feature_101"));
		assertTrue(client.checkName("Feature_101", POSIX));
	}

	@Test
	public void refusesBlankValuesAndInexactRows() throws Exception {
		// Feature_102 has only spaces as its value, which checkLicense must not accept.
		LicenseManagerImplClient client = clientOf("Feature_101=" + POSIX, "Feature_102=  ");

		assertFalse(client.checkLicense("Feature_102"));
		assertFalse(client.checkLicense("Feature_999"));
		// checkName wants the whole value, exact in case and spacing, and refuses a blank value or
		// a null name.
		assertFalse(client.checkName("Feature_101", POSIX + " "));
		assertFalse(client.checkName("Feature_101", "posix Interface on AppCOE Host"));
		assertFalse(client.checkName("Feature_102", POSIX));
		assertFalse(client.checkName("Feature_101", null));
	}

	/** the manager as getInstance builds it, its licenses loaded with the tests' key */
	private static LicenseManagerImplClient clientOf(String... features) throws Exception {
		Fixture.begin();
		Fixture.write("a.lic", Fixture.valid(features));
		LicenseClient own = LicenseClient.loadLicense(Fixture.publicKey());
		// The static mock lasts only until the try closes, so getInstance has to do its loading
		// inside it.
		try (MockedStatic<LicenseClient> loader = Mockito.mockStatic(LicenseClient.class)) {
			loader.when(() -> LicenseClient.loadLicense(any())).thenReturn(own);
			return (LicenseManagerImplClient) LicenseManagerClient.getInstance();
		}
	}
}

/*
 * Compares GetMacAddress.getMacAddresses with addresses read here from the network interfaces:
 * only interfaces that are up with a six-byte hardware address, written as twelve uppercase hex
 * digits without separators.
 */
package valtetix.appcoe.license.util;

import static org.junit.Assert.assertEquals;

import java.net.NetworkInterface;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.junit.Test;

import valtetix.appcoe.license.Fixture;

public class GetMacAddressTest {

	@Test
	public void listsTheMacAddressOfEachInterfaceThatIsUp() throws Exception {
		Fixture.begin();
		Set<String> expected = new HashSet<>();
		for (NetworkInterface nic : NetworkInterface.networkInterfaces().toList()) {
			byte[] address = nic.getHardwareAddress();
			if (nic.isUp() && address != null && address.length == 6)
				expected.add(HexFormat.of().withUpperCase().formatHex(address));
		}

		// Both sides are compared as sets, so order and repeats do not matter.
		assertEquals(expected, new HashSet<>(new GetMacAddress().getMacAddresses()));
	}
}

package valtetix.appcoe.license.manager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

/**
 * the class that verifies the license signatures
 * 
 * 
 */
public class SignatureUtilClient {

	/**
	 * verify a SHA1withDSA signature
	 * 
	 * @param data
	 *            - the signed text
	 * @param signature
	 *            - the signature
	 * @param key
	 *            - the X.509 encoded DSA public key
	 * 
	 * @return - true if the signature was made of the data with the private key
	 * 
	 * @throws GeneralSecurityException
	 *             - if the key cannot be read
	 * @throws IllegalArgumentException
	 *             - if the signature cannot be read
	 */
	public static boolean verify(String data, byte[] signature, byte[] key)
			throws GeneralSecurityException {
		// A key that is not X.509 encoded DSA throws here as a GeneralSecurityException.
		PublicKey publicKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(key));
		Signature verifier = Signature.getInstance("SHA1withDSA");
		verifier.initVerify(publicKey);
		// The signer must have signed the UTF-8 bytes of exactly this text.
		verifier.update(data.getBytes(StandardCharsets.UTF_8));
		try {
			// A well-formed signature that does not match returns false. A malformed one becomes
			// IllegalArgumentException, so callers can tell the two apart.
			return verifier.verify(signature);
		} catch (SignatureException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}

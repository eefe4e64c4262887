/*
 * Checks that RsaAesCipher, built from an RSA public key given as hex modulus and exponent, seals
 * a security code with AES under its own key and wraps that key's base64 text with RSA, by undoing
 * both steps with the matching private key and plain JCE ciphers.
 */
package com.cyridor.app.payment.gateway;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaAesCipherTest {

	@Test
	public void theSecurityCodeIsAesSealedUnderAKeyWrappedWithTheProcessorsRsaKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey key = (RSAPublicKey) pair.getPublic();
		// processor-data gives modulus and exponent in hex.
		RsaAesCipher cipher = new RsaAesCipher(key.getModulus().toString(16), key.getPublicExponent().toString(16));

		String csc = cipher.encryptWithAes("123");
		String secret = cipher.encryptWithRsa(cipher.getBase64Key());

		Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		// Raw RSA decryption gives back a block as long as the modulus, so the wrapped key comes
		// back with zero bytes in front of it. ISO-8859-1 maps each byte to one char, and removing
		// every \0 leaves the base64 key.
		String aesKey = new String(rsa.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.ISO_8859_1).replace("\0", "");
		assertEquals(cipher.getBase64Key(), aesKey);
		assertEquals(16, Base64.getDecoder().decode(aesKey).length);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(aesKey), "AES"));
		assertEquals("123", new String(aes.doFinal(Base64.getDecoder().decode(csc)), StandardCharsets.UTF_8));
	}
}

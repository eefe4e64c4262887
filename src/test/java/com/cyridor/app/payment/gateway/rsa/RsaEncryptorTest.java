/*
 * Checks that RsaEncryptor, given an RSA modulus in base64, encrypts text with PKCS#1 v1.5 padding
 * that the matching private key turns back into the same UTF-8 text. It also checks that equal
 * inputs give different outputs and that the encryptor returns null once the input is over the
 * key's size limit.
 */
package com.cyridor.app.payment.gateway.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class RsaEncryptorTest {

	@Test
	public void encryptsWithPkcs1ForTheBase64ModulusAndRefusesOverlongInput() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The server hands out its modulus in base64, as payment/public-key does.
		String modulus = Base64.getEncoder().encodeToString(((RSAPublicKey) pair.getPublic()).getModulus().toByteArray());
		RsaEncryptor encryptor = new RsaEncryptor(modulus);

		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		for (String plain : new String[] { "4111111111111111", "123", "Zoë €" }) {
			String sealed = encryptor.encrypt(plain);
			assertEquals(plain, new String(rsa.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
		}
		// Random padding: the same card number never gives the same text twice.
		assertNotEquals(encryptor.encrypt("4111111111111111"), encryptor.encrypt("4111111111111111"));
		// 128-byte key: at most 117 bytes fit.
		assertNull(encryptor.encrypt(new String(new char[118]).replace('\0', '7')));
		assertEquals(117, new String(rsa.doFinal(Base64.getDecoder().decode(
				encryptor.encrypt(new String(new char[117]).replace('\0', '7'))))).length());
	}
}

/*
 * Encrypts short strings under an RSA public key given in base64 and returns base64 text. The
 * constructor turns the key into hex with base64ToHex and parses the modulus from it. encrypt pads
 * the UTF-8 bytes to the modulus length, raises them to the exponent modulo the modulus, and
 * converts the hex result with hexToBase64. If the key yields no hex digits, both numbers stay
 * null, and encrypt then returns an empty string.
 */
package com.cyridor.app.payment.gateway.rsa;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class RsaEncryptor {

	BigInteger modulus = null;
	BigInteger exponent = null;

	public RsaEncryptor(String publicKey) {

		String base64EncodedEncryptionKey = publicKey;

		try {
			this.modulus = new BigInteger(
					this.base64ToHex(base64EncodedEncryptionKey), 16);
			this.exponent = new BigInteger(this.base64ToHex("AQAB"), 16);

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
	}

	private char hexDigit(final int i) {
		return this.base64Alphabet.charAt(i);
	}

	/**
	 * s counts the position in a four-character group and c holds bits not yet emitted, so four
	 * base64 characters give six hex digits; unknown characters are skipped and the first '=' ends
	 * the scan. For "/w==" it emits 'f', then a second 'f' from two leftover bits plus the top two
	 * bits of 'w', and drops the last four bits, giving "ff".
	 */
	private String base64ToHex(final String base64String) {
		int c = 0;
		int s = 0;

		String s2 = "";

		for (int i = 0; (i < base64String.length())
				&& (base64String.charAt(i) != this.padChar); ++i) {

			int v = hexDigits.indexOf(base64String.charAt(i));
			if (v < 0) {
				continue;
			}
			if (s == 0) {
				s2 += hexDigit(v >> 2);
				c = v & 3;
				s = 1;
			} else if (s == 1) {
				s2 += hexDigit((c << 2) | (v >> 4));
				c = v & 0xf;
				s = 2;
			} else if (s == 2) {
				s2 += hexDigit(c);
				s2 += hexDigit(v >> 2);
				c = v & 3;
				s = 3;
			} else {
				s2 += hexDigit((c << 2) | (v >> 4));
				s2 += hexDigit(v & 0xf);
				s = 0;
			}
		}

		if (s == 1) {
			s2 += hexDigit(c << 2);
		}
		return s2;
	}

	String hexDigits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	char padChar = '=';

	/**
	 * Reads three hex digits (12 bits) at a time into two base64 characters, handles a one- or
	 * two-digit tail, then pads with '=' to a multiple of four; "ff" becomes "/w==".
	 */
	private String hexToBase64(final String hexString) {
		String s2 = "";

		int i = 0;
		int v;
		for (; i + 3 <= hexString.length(); i += 3) {
			v = Integer.parseInt(hexString.substring(i, i + 3), 16);
			s2 += this.hexDigits.charAt(v >> 6);
			s2 += this.hexDigits.charAt(v & 0x3f);
		}

		if (i + 1 == hexString.length()) {
			v = Integer.parseInt(hexString.substring(i, i + 1), 16);
			s2 += this.hexDigits.charAt(v << 2);
		} else if (i + 2 == hexString.length()) {
			v = Integer.parseInt(hexString.substring(i, i + 2), 16);
			s2 += this.hexDigits.charAt(v >> 2);
			s2 += this.hexDigits.charAt((v & 3) << 4);
		}

		while ((s2.length() & 3) > 0)
			s2 += this.padChar;

		return s2;
	}

	String base64Alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";

	// PKCS#1 (type 2, random) pads the input to the modulus size, encrypts it
	// and returns the result base64 encoded

	public final String encrypt(final String input) {
		String result = null;
		if ((this.modulus == null) || (this.exponent == null)) {
			result = "";
		} else {
			BigInteger inputBigInt = null;
			// try to encrypt the input

			int k = (this.modulus.bitLength() + 7) >> 3;
			// k is the modulus length in bytes, and the input needs 11 bytes of room for padding,
			// so a 1024-bit modulus (k = 128) accepts up to 117 characters; a longer input leaves
			// result null.
			if (k < input.length() + 11) {
				System.out.println("Message too long for RSA");
				inputBigInt = null;
			} else {
				byte[] encryptionData = new byte[k];

				// Writes the input from its end backwards into the tail of the block as UTF-8,
				// using one, two or three bytes per code point.
				int i = input.length() - 1;
				while (i >= 0 && k > 0) {
					int c = java.lang.Character.codePointAt(input, i--);

					if (c < 128) {
						encryptionData[--k] = (byte) c;
					} else if ((c > 127) && (c < 2048)) {
						encryptionData[--k] = (byte) ((c & 63) | 128);
						encryptionData[--k] = (byte) ((c >> 6) | 192);
					} else {
						encryptionData[--k] = (byte) ((c & 63) | 128);
						encryptionData[--k] = (byte) (((c >> 6) & 63) | 128);
						encryptionData[--k] = (byte) ((c >> 12) | 224);
					}
				}
				encryptionData[--k] = 0;

				SecureRandom rand = new SecureRandom();

				byte[] dummyBytes = new byte[1];

				while (k > 2) { // random non-zero pad
					dummyBytes[0] = 0;
					while (dummyBytes[0] == 0) {
						rand.nextBytes(dummyBytes);
					}
					encryptionData[--k] = dummyBytes[0];
				}
				encryptionData[--k] = 2;
				encryptionData[--k] = 0;

				inputBigInt = new BigInteger(encryptionData);
			}

			// try to encrypt the input big int
			if (inputBigInt != null) {
				BigInteger resultBigInt = inputBigInt.modPow(this.exponent,
						this.modulus);

				if (resultBigInt != null) {
					result = resultBigInt.toString(16);
					// Kept at the modulus size: a result with leading zero bytes is not shortened.
					while (result.length() < ((this.modulus.bitLength() + 7) >> 3) * 2)
						result = "0" + result;

					// For k = 128, the 256 hex digits become 171 base64 characters plus one '='.
					if ((result.length() & 1) == 0) {
						result = this.hexToBase64(result);
					} else {
						result = this.hexToBase64("0" + result);
					}
				}
			}
		}

		return result;
	}

}

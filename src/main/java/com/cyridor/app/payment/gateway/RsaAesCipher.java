/*
 * Provides two encryptions that each return Base64 text without line breaks. One is RSA with a
 * public key built from hex modulus and exponent strings. The other is AES with a random 128-bit
 * key made once in the constructor. Every encryptWithAes call on an instance uses that same key,
 * which getBase64Key exports so a receiver can decrypt. When a caught exception occurs, both
 * encrypt methods print the stack trace and return an empty string.
 */
package com.cyridor.app.payment.gateway;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class RsaAesCipher {
    /**
     * Default modulus, written as colon-separated hex bytes. It is used when the constructor gets
     * a null or empty modulus.
     */
    private String rsaModulus = "00:a9:c3:73:cf:38:47:23:4a:a1:16:57:96:91:45:d0:cb:82:d5:49:70:b8:ec:f4:20:ca:36:56:23:13:52:8d:9a:78:8b:91:2b:f2:1e:9b:b5:1e:f6:99:84:4c:2d:bb:f1:75:85:b2:5f:b3:67:05:2c:e0:55:6b:ae:15:28:2b:cc:f5:f9:de:28:aa:52:0c:57:b8:17:4f:6c:db:1b:03:41:76:1b:9d:cb:91:50:56:5b:63:3d:ea:aa:22:c4:1c:25:59:d5:12:a1:12:c6:db:a2:80:40:4c:f4:c8:90:3e:73:9d:2c:38:1c:ce:25:11:04:f1:67:9a:eb:98:54:43:f3:79:ff:17:3b:ec:28:82:8e:45:11:25:ac:75:9c:ae:17:5a:04:2a:03:9a:eb:73:c7:38:2e:b8:0a:c4:07:ea:f4:19:00:94:94:fa:c3:32:9f:8e:c1:90:a1:01:7e:09:94:37:93:2f:ce:dd:37:fe:91:03:a0:b9:3e:15:c4:0a:59:0c:41:7d:89:3a:78:cb:d3:64:26:a7:b9:d9:82:b5:4f:0c:26:02:13:b2:e4:91:05:73:3f:4f:58:36:af:e2:b0:fc:7a:63:12:38:11:3d:e8:16:81:db:50:61:15:34:4d:7d:1c:1a:a2:d7:74:d4:0a:fd:ac:3b:b1:42:1c:43:09";

    /**
     * Default exponent in hex, used when the constructor gets a null or empty exponent.
     */
    private String rsaExponent = "010001";

    private KeyGenerator keyGenerator;

    private SecretKey aesKey;

    public RsaAesCipher(String modulus, String exponent) {
        try {
            // Null or empty arguments fall back to the defaults. Colons are stripped afterwards,
            // so both "00:a9" and "00a9" forms parse as hex later.
            rsaModulus = (modulus != null && !modulus.isEmpty()) ? modulus : rsaModulus;
            rsaExponent = (exponent != null && !exponent.isEmpty()) ? exponent : rsaExponent;

            rsaModulus = rsaModulus.replaceAll(":", "");

            // If AES is unavailable, the exception is printed and aesKey stays null, so
            // getBase64Key returns null.
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            aesKey = keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports the raw AES key bytes as Base64, or returns null when key generation failed.
     */
    public final String getBase64Key() {
        return aesKey != null ? new String(android.util.Base64.encode(aesKey.getEncoded(), android.util.Base64.NO_WRAP)) : null;
    }

    public final String encryptWithRsa(String plain) {
        try {
            // The text is converted with the platform default charset. With NoPadding, these bytes
            // are encrypted as one raw block, so they must fit within the modulus size.
            byte[] decodedBytes = plain.getBytes();
            // modulus and exponent are hex strings
            BigInteger modulus = new BigInteger(rsaModulus, 16);
            BigInteger exponent = new BigInteger(rsaExponent, 16);
            java.security.spec.RSAPublicKeySpec pubSpec = new java.security.spec.RSAPublicKeySpec(modulus, exponent);
            // The public key is rebuilt from the hex strings on every call rather than stored.
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(pubSpec);

            final Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedBytes = cipher.doFinal(decodedBytes);

            return new String(android.util.Base64.encode(encryptedBytes, android.util.Base64.NO_WRAP));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public final String encryptWithAes(String plain) {
        try {
            // Every call rewraps the same instance key. With ECB mode, equal plain text always
            // yields equal Base64 output.
            SecretKey key = new SecretKeySpec(aesKey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(plain.getBytes());
            return new String(android.util.Base64.encode(encrypted, android.util.Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }
}

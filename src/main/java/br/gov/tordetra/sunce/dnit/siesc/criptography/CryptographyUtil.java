package br.gov.tordetra.sunce.dnit.siesc.criptography;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility functions for criptography operations
 */
public class CryptographyUtil {

	/**
	 * Generates a new 128 bit key using AES encrypt algorithm as a 24 length String
	 */
	public static String generateKey() throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(128);
		SecretKey secretKey = keyGenerator.generateKey();
		byte[] rawKey = secretKey.getEncoded();
		return new String(Base64Util.encode(rawKey));
	}

	public static String encryptString(String key, String text)
			throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		// Get the cipher instance
		Cipher cipher = Cipher.getInstance("AES");
		Key secretKey = new SecretKeySpec(Base64Util.decode(key), "AES");

		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// Encrypt the String bytes
		byte[] text_bytes = cipher.doFinal(text.getBytes());

		// Convert the encrypted bytes to a Base64 string
		return new String(Base64Util.encode(text_bytes));
	}

	public static String decryptString(String key, String text) throws NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		// Get the cipher instance
		Cipher cipher = Cipher.getInstance("AES");
		Key secretKey = new SecretKeySpec(Base64Util.decode(key), "AES");

		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		// Decrypt the Base64 decoded bytes
		byte[] text_bytes = cipher.doFinal(Base64Util.decode(text));

		// Convert the decrypted bytes back to the string
		return new String(text_bytes);
	}
}

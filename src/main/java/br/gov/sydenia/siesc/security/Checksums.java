/*
 * Computes MD5 or SHA-1 digests and returns them as hex text through HashFormat. String inputs are
 * first encoded as UTF-8 bytes.
 */
package br.gov.sydenia.siesc.security;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksums {

	public static String md5(String string) {
		return checksum("MD5", string.getBytes(Charset.forName("UTF8")));
	}

	public static String sha1(String string) {
		return checksum("SHA1", string.getBytes(Charset.forName("UTF8")));
	}

	public static String sha1(byte[] arrayBytes) {
		return checksum("SHA1", arrayBytes);
	}

	private static String checksum(String algorithm, byte[] arrayBytes) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
		}
		// reset clears any earlier state before the bytes are fed in and digested in a single
		// pass.
		messageDigest.reset();
		messageDigest.update(arrayBytes);
		byte[] resultByte = messageDigest.digest();

		return HashFormat.asHex(resultByte);
	}

}

package br.gov.sydenia.siesc.security;

public class HashFormat {

	/**
	 * Converte os bytes de um resumo (digest) em texto hexadecimal minúsculo, dois dígitos por byte.
	 */
	public static String asHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

}

package br.gov.tordetra.sunce.dnit.siesc.criptography;

import java.util.Base64;

/**
 * Codificação Base64 padrão, sem quebras de linha.
 */
public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return Base64.getDecoder().decode(data);
	}
}

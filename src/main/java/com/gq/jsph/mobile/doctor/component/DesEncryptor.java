/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using a key and iv bytes that are
 * fixed in this class, and returns the result as Base64Encoder text.
 */
package com.gq.jsph.mobile.doctor.component;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesEncryptor {
	private static byte[] iv = { (byte) 0x01, (byte) 0x02, (byte) 0x03,
			(byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08 };

	public static String encrypt(String cleartext) throws Exception {
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec("CHANGEME".getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		byte[] cipherData = cipher.doFinal(cleartext.getBytes());

		// The result can contain spaces, which Base64Encoder inserts every 60 characters.
		return Base64Encoder.encode(cipherData);
	}
}

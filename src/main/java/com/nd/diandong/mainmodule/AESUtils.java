/*
 * Wraps javax.crypto AES and MD5. Encode and decode use the provider's default AES transformation
 * under the key they are given, so bytes encoded here decode only with the same key. Each call
 * builds a fresh Cipher, which keeps concurrent callers apart.
 */
package com.nd.diandong.mainmodule;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES half of the request envelope (the other half is deflate), and the md5 that each request
 * carries of its body.
 */
public class AESUtils {

	public static byte[] encodeAsByteArray(byte[] data, SecretKeySpec key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decodeAsByte(byte[] data, SecretKeySpec key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/**
	 * Lowercase hex, e.g. the empty array gives "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String toMd5(byte[] data) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The 16-byte digest becomes 32 hex characters.
		return new String(Hex.encodeHex(md.digest(data)));
	}
}

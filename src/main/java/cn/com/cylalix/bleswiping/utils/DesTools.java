package cn.com.cylalix.bleswiping.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key given as hex text (its first 8 bytes are used): encrypt
 * turns text into hex, decrypt turns hex back into text.
 */
public final class DesTools {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private DesTools() {
	}

	public static String encrypt(String key, String data) {
		return ConvertUtil.bytesToHex(crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(UTF8)))
				.toUpperCase();
	}

	public static String decrypt(String key, String data) {
		return new String(crypt(Cipher.DECRYPT_MODE, key, ConvertUtil.strToBytes(data)), UTF8);
	}

	private static byte[] crypt(int mode, String key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(ConvertUtil.strToBytes(key))));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

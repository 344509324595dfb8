package cn.com.cylalix.bleswiping.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * RSA with a PKCS#8 private key given as Base64: block-wise encryption (PKCS#1 padding, 117-byte
 * blocks for a 1024-bit key) and SHA1withRSA signs. The server reads both with the public key.
 */
public final class RSAUtils {

	private static final String CIPHER = "RSA/ECB/PKCS1Padding";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private RSAUtils() {
	}

	public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		PrivateKey key = getPrivateKey(privateKey);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding takes 11 bytes of each block.
		int block = (getKeyBits(key) + 7) / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return out.toByteArray();
	}

	public static String encryptBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** The Base64 SHA1withRSA sign of the data. */
	public static String sign(byte[] data, String privateKey) throws Exception {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(getPrivateKey(privateKey));
		signature.update(data);
		return encryptBase64(signature.sign());
	}

	private static PrivateKey getPrivateKey(String privateKey) throws Exception {
		byte[] encoded = Base64.decode(privateKey, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}

	private static int getKeyBits(PrivateKey key) {
		return ((RSAKey) key).getModulus().bitLength();
	}
}

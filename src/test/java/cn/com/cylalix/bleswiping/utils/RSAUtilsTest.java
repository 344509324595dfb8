/*
 * Encrypts "1`" plus the password with the app's private key, signs the ciphertext, and joins the
 * Base64 ciphertext and the signature with a backquote. The test then checks the signature and
 * decrypts with the public key, so both halves of the blob must match the key pair.
 */
package cn.com.cylalix.bleswiping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;

/** The login password, built as LoginActivity does, opens with the public half of AppConst.RSA_PRIVATE_KEY. */
public class RSAUtilsTest {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKFnTAK1uysNFPHeuepCiJ1X+suqfrYDF4OfDOQvA57JpsXnzUGRYJQEHR0T6hdQ1ttIxtO5131C5ZOu2j48ZVVqu6IWmsicl6hiqYusuQzt0rq5ET1OpzzDzpkOz6XJOuFVEnCrx0lCg3/zRk9KX8n6Rhx2R3tAiHtjkI3ZC9TwIDAQAB";

    @Test
    public void passwordOpensWithThePublicKey() throws Exception {
        // With its prefix the text is 2 + 16 + 120 = 138 bytes, more than one RSA block holds, so
        // the ciphertext spans several blocks.
        String password = "secret-password-" + "x".repeat(120);
        byte[] enc = RSAUtils.encryptByPrivateKey(("1`" + password).getBytes(), AppConst.RSA_PRIVATE_KEY);
        String blob = ConvertUtil.replaceSpecialtyStr(RSAUtils.encryptBase64(enc) + '`'
                + RSAUtils.sign(enc, AppConst.RSA_PRIVATE_KEY), "", "");

        // Base64 has no backquote in its alphabet, so the split always gives the ciphertext first
        // and the signature second.
        String[] parts = blob.split("`");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        byte[] data = Base64.getDecoder().decode(parts[0]);
        // The signature covers the raw ciphertext bytes, not their Base64 text.
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(key);
        verify.update(data);
        assertTrue(verify.verify(Base64.getDecoder().decode(parts[1])));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte step is one RSA block for a 1024-bit key; decrypting the blocks in turn
        // and joining the plain parts gives back the whole text.
        for (int offset = 0; offset < data.length; offset += 128) {
            plain.write(cipher.doFinal(data, offset, 128));
        }
        assertEquals("1`" + password, plain.toString("UTF-8"));
    }
}

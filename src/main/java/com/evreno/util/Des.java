/*
 * Encrypts UTF-8 text with DES in ECB mode with PKCS5 padding and returns the ciphertext as Base64
 * on a single line.
 */
package com.evreno.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @ClassName: Des
 * @Description:DES加密，密钥为配置中的des.key，结果为Base64文本
 */
public class Des {

	public static String encrypt(String text) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and throws if fewer bytes are given.
		DESKeySpec keySpec = new DESKeySpec(MyProperties.getValue("des.key").getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		// NO_WRAP leaves out the line breaks that Base64 would otherwise insert.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

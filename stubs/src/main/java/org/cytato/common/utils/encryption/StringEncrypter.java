/*
 * Stand-in for the encryption library (not served by any registry): AES (ECB, PKCS5 padding) of Base64 text,
 * with a hex key from the system property encryption.key, else the environment variable ENCRYPTION_KEY.
 */
package org.cytato.common.utils.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringEncrypter {

	private final SecretKeySpec key;

	private StringEncrypter(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public static StringEncrypter getEncrypter() {
		String hex = System.getProperty("encryption.key", System.getenv("ENCRYPTION_KEY"));
		if (hex == null)
			throw new IllegalStateException("No key: set encryption.key or ENCRYPTION_KEY");
		return new StringEncrypter(HexFormat.of().parseHex(hex));
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}

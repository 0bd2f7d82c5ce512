// Stands in for com.braintreegateway.encryption.Braintree (braintree client-side encryption): hybrid RSA/AES with the given public key.
package com.braintreegateway.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Braintree {
	private final String publicKey;

	/** publicKey: a Base64 X.509 RSA public key. */
	public Braintree(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * Returns Base64(RSA(aesKey)) + "$" + Base64(iv + AES-CBC(data)) with a fresh AES key, or null when
	 * the public key is not an RSA key.
	 */
	public String encrypt(String data) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			SecureRandom random = new SecureRandom();
			byte[] aesKey = new byte[32];
			byte[] iv = new byte[16];
			random.nextBytes(aesKey);
			random.nextBytes(iv);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, key);
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = aes.doFinal(data.getBytes(StandardCharsets.UTF_8));
			byte[] ivAndData = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, ivAndData, 0, iv.length);
			System.arraycopy(encrypted, 0, ivAndData, iv.length, encrypted.length);
			return Base64.encodeToString(rsa.doFinal(aesKey), Base64.NO_WRAP) + "$" + Base64.encodeToString(ivAndData, Base64.NO_WRAP);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}

package com.welroto.churchlife;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES/CBC encryption. The output is "salt]iv]ciphertext", each part Base64 without
 * line wrapping. decrypt accepts only that three-part form.
 */
public class SimpleCryptography {
	private static final int ITERATION_COUNT = 1000;
	private static final int KEY_LENGTH = 256;
	private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int PKCS5_SALT_LENGTH = 32;
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String DELIMITER = "]";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Encrypts plainText in with the given password.
	 * 
	 * @param plainText
	 *            The plain text to encrypt
	 * @return Ciphertext.
	 */

	public static String encrypt(String plainText, String password) {
		byte[] salt = generateSalt();
		// Derive the key, given password and salt.
		SecretKey derivedKey = deriveKey(password, salt);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// The IV length equals the cipher block size, 16 bytes for AES. A fresh random salt
			// and IV per call make equal inputs encrypt differently.
			byte[] initializationVector = generateIv(cipher.getBlockSize());
			IvParameterSpec ivParams = new IvParameterSpec(initializationVector);
			cipher.init(Cipher.ENCRYPT_MODE, derivedKey, ivParams);
			byte[] encryptedText = cipher
					.doFinal(plainText.getBytes("UTF-8"));
			// generateSalt always returns an array, so the three-part form is always produced.
			return salt != null ? String.format("%s%s%s%s%s", toBase64(salt),
					DELIMITER, toBase64(initializationVector), DELIMITER,
					toBase64(encryptedText)) : String.format("%s%s%s",
					toBase64(initializationVector), DELIMITER,
					toBase64(encryptedText));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Decrypts encryptedText with the given password.
	 * 
	 * @param encryptedText
	 *            The ciphertext to decrypt
	 * @return Decrypted plaintext.
	 */
	public static String decrypt(String encryptedText, String password) {
		// "]" is not a Base64 character, so well-formed input splits into exactly three parts.
		String[] fields = encryptedText.split(DELIMITER);
		if (fields.length != 3) {
			throw new IllegalArgumentException("Invalid encypted text format");
		}
		byte[] salt = fromBase64(fields[0]);
		byte[] iv = fromBase64(fields[1]);
		byte[] cipherBytes = fromBase64(fields[2]);
		// The same password and stored salt rebuild the key used to encrypt.
		SecretKey derivedKey = deriveKey(password, salt);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, derivedKey, ivParams);
			byte[] plaintext = cipher.doFinal(cipherBytes);
			return new String(plaintext, "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	private static byte[] generateSalt() {
		byte[] b = new byte[PKCS5_SALT_LENGTH];
		random.nextBytes(b);
		return b;
	}
	private static byte[] generateIv(int length) {
		byte[] b = new byte[length];
		random.nextBytes(b);
		return b;
	}
	private static SecretKey deriveKey(String password, byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit output gives a 32-byte AES key.
			// Checked errors are wrapped in RuntimeException.
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt,
					ITERATION_COUNT, KEY_LENGTH);
			byte[] keyBytes = SecretKeyFactory.getInstance(
					PBKDF2_DERIVATION_ALGORITHM).generateSecret(keySpec)
					.getEncoded();
			return new SecretKeySpec(keyBytes, "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Encodes the given bytes in Base64 (no line wrapping).
	 * 
	 * @param bytes
	 *            The bytes to encode.
	 * @return String containing Base64 characters.
	 * */
	private static String toBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	/**
	 * Decodes the given Base64 string (no line wrapping).
	 * 
	 * @param base64
	 *            The Base64 string to decode.
	 * @return byte array with decoded bytes.
	 * */
	private static byte[] fromBase64(String base64) {
		return Base64.decode(base64, Base64.NO_WRAP);
	}
}

/*
 * Derives an AES key and IV from a password, then uses one CBC cipher with PKCS7 padding to turn
 * strings into Base64 text or to encrypt or decrypt whole files. The key, IV and Cipher are
 * static, so each constructor call replaces them for every instance, and the most recent password
 * is the one all later calls use.
 */
package cn.evledex.mmcommon.common;

import android.util.Base64;
import android.util.Log;

import cn.evledex.mmcommon.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	public static final String TAG = AesCipher.class.getSimpleName();
	private static String password;
	private static byte[] key;
	private static byte[] iv;
	private static SecretKey secretKey;
	private static IvParameterSpec ivSpec;
	private static Cipher cipher;

	private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";
	private static String ALGORITHM = "AES";
	private static String PADDING = "                                ";

	public AesCipher() {
		// The no-argument form uses the built-in password, so every default-constructed instance
		// derives the same key and IV.
		this("<aes-password>");
	}

	public AesCipher(String password) {
		AesCipher.password = password;
		try {
			// key and IV are the password padded with spaces, cut to 32 and 16 bytes
			key = (password + PADDING).substring(0, 32).getBytes("US-ASCII");
			// US-ASCII gives one byte per character, so the cuts yield a 32-byte AES-256 key and a
			// 16-byte IV matching the AES block size; password "abc" gives "abc" plus 29 spaces as
			// key and "abc" plus 13 spaces as IV.
			iv = (password + PADDING).substring(0, 16).getBytes("US-ASCII");
			secretKey = new SecretKeySpec(key, ALGORITHM);
			cipher = Cipher.getInstance(TRANSFORMATION);
			ivSpec = new IvParameterSpec(iv);
		} catch (NoSuchAlgorithmException e) {
			// Failures are only logged: fields assigned before the failing step hold new values,
			// later ones keep their earlier values or stay null.
			Log.e(TAG, "No such algorithm " + ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "No such padding PKCS7", e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String encrypt(String input) {
		byte[] crypted = null;
		try {
			// Re-initialising with the same key and IV each call makes equal input always give
			// equal output; the Cipher is shared, so calls must not overlap.
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			// getBytes() uses the platform default charset, and a null input throws a
			// NullPointerException that none of these catches handle.
			crypted = cipher.doFinal(input.getBytes());
		} catch (InvalidKeyException e) {
			Log.e(TAG,"Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid or inappropriate algorithm parameters for "
					+ ALGORITHM, e);
			return null;
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "The length of data provided to a block cipher is incorrect",
							e);
			return null;
		} catch (BadPaddingException e) {
			Log.e(TAG, "The input data but the data is not padded properly.", e);
			return null;
		}

		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so whoever decodes
		// or compares the text must allow for them.
		return Base64.encodeToString(crypted, Base64.DEFAULT);
	}

	/**
	 * cipherMode goes straight to Cipher.init, so ENCRYPT_MODE or DECRYPT_MODE picks the
	 * direction; true is returned only once the result is written.
	 */
	public boolean cryptFile(File inputFile, File outputFile, int cipherMode) {
		boolean success = false;
		FileOutputStream outputStream = null;
		try {
			cipher.init(cipherMode, secretKey, ivSpec);
			// Opening the output first creates or truncates it, so a failed read or cipher step
			// still leaves an empty output file.
			outputStream = new FileOutputStream(outputFile);
			byte[] buf = FileUtil.readFile(inputFile);
			outputStream.write(cipher.doFinal(buf));
			success = true;
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "IllegalBlockSizeException", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "BadPaddingException", e);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "InvalidKeyException", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "InvalidAlgorithmParameterException", e);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		} finally {
			if (outputStream != null) {
				try {
					// A close failure is only logged and leaves success as it was.
					outputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException when occur at close file", e);
				}
			}
		}
		return success;
	}
}

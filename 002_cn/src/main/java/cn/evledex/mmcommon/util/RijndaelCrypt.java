/*
 * Encrypts and decrypts strings and whole files with AES in CBC mode and PKCS7 padding, keyed by a
 * password string. The constructor derives the key and IV once from the password and obtains one
 * Cipher. encrypt, decrypt and transfer each re-initialise that shared cipher in their own mode,
 * so they may be called in any order. Strings travel as Base64 text. Caught crypto and I/O
 * exceptions are logged and reported as a null or false return instead of being thrown.
 */
package cn.evledex.mmcommon.util;

import android.util.Base64;
import android.util.Log;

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

/**
 * 加解密类
 * 
 */
public class RijndaelCrypt {

	public static final String TAG = RijndaelCrypt.class.getSimpleName();

	private static String TRANSFORMATION = "AES/CBC/PKCS7Padding";

	private static String ALGORITHM = "AES";

	private static String blank = "                                ";

	private String password;

	private byte[] KEY;

	private byte[] IV;

	private Cipher cipher;

	private SecretKey keySpec;

	private IvParameterSpec ivParamSpec;

	public RijndaelCrypt() {
		this("PLACEHOLDER_KEY");
	}

	public RijndaelCrypt(String pwd) {
		password = pwd;
		try {
			// Appending the space padding and cutting at 32 chars yields a 32-byte AES-256 key;
			// e.g. password "abc" gives "abc" followed by 29 spaces. Longer passwords are cut off,
			// and US-ASCII encoding turns any non-ASCII char into '?'.
			KEY = (password + blank).substring(0, 32).getBytes("US-ASCII");
			// The IV is the first 16 chars of the same padded string, so it equals the key's first
			// 16 bytes and is the same for every call.
			IV = (password + blank).substring(0, 16).getBytes("US-ASCII");
			keySpec = new SecretKeySpec(KEY, ALGORITHM);
			cipher = Cipher.getInstance(TRANSFORMATION);
			ivParamSpec = new IvParameterSpec(IV);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "No such padding PKCS7", e);
		} catch (Exception e) { // UnsupportedEncodingException
			e.printStackTrace();
		}
	}

	// 加密
	public String encrypt(String text) {
		byte[] encryptData;
		String cipherStr = null;
		try {
			// Re-initialising is needed because decrypt or transfer may have left the shared
			// cipher in another mode.
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParamSpec);
			// The text is encoded with the platform default charset, which decrypt mirrors when
			// rebuilding the string.
			encryptData = cipher.doFinal(text.getBytes());

			// DEFAULT mode inserts line breaks, including a trailing newline, which Base64.decode
			// in decrypt accepts.
			cipherStr = Base64.encodeToString(encryptData, Base64.DEFAULT);
		} catch (InvalidKeyException e) {
			Log.e(TAG,
					"Invalid key  (invalid encoding, wrong length, "
							+ "uninitialized, etc).", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid or inappropriate algorithm parameters for "
					+ ALGORITHM, e);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG,
					"The length of data provided to a block cipher "
							+ "is incorrect", e);
		} catch (BadPaddingException e) {
			Log.e(TAG,
					"The input data but the data is not padded properly.", e);
		}

		// Stays null if any caught exception occurred.
		return cipherStr;
	}

	// 解密
	public String decrypt(String text) {
		byte[] decryptData;
		String cipherStr = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);

			byte[] data = Base64.decode(text.getBytes(), Base64.DEFAULT);

			decryptData = cipher.doFinal(data);

			// Uses the default charset, matching encrypt.
			cipherStr = new String(decryptData);
		} catch (InvalidKeyException e) {
			Log.e(TAG,
					"Invalid key  (invalid encoding, wrong length, "
							+ "uninitialized, etc).", e);
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid or inappropriate algorithm parameters for "
					+ ALGORITHM, e);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG,
					"The length of data provided to a block cipher "
							+ "is incorrect", e);
		} catch (BadPaddingException e) {
			Log.e(TAG,
					"The input data but the data is not padded properly.", e);
		}
		return cipherStr;
	}

	/**
	 * 解密或加密文件
	 * 
	 * @param orginFile
	 * @param destFile
	 * @param opmode
	 *            实际传入 Cipher.DECRYPT_MODE 或 Cipher.ENCRYPT_MODE 即可
	 * @return 成功或失败
	 */
	public boolean transfer(File orginFile, File destFile, int opmode) {
		FileOutputStream fos = null;
		boolean result = false;
		try {
			cipher.init(opmode, keySpec, ivParamSpec);
			// The destination is opened and truncated before the source is read, so a later
			// failure leaves it empty.
			fos = new FileOutputStream(destFile);
			// The whole file is read and transformed in one doFinal, so memory use grows with file
			// size.
			byte[] all = cipher
					.doFinal(FileUtil.readFile(orginFile));
			fos.write(all);
			// Set only after the write succeeded.
			result = true;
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
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException when occur at close file", e);
				}
			}
		}
		return result;
	}

}

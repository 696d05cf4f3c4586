/*
 * Stores every value as a Base64 string of its ciphertext. The typed getters read that string,
 * decrypt it and parse it, and the putters turn the value into text first. Every entry point
 * passes the key through the same transform. When encryptKeys is set, the key becomes its ECB
 * ciphertext, which is the same for the same input and so names the same preference entry each
 * time. The three ciphers are initialised once in the constructor and shared by all calls, and
 * getInstance keeps one process-wide instance.
 */
package com.lorratix.android.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps SharedPreferences and encrypts the values using AES/CBC/PKCS5Padding.
 * Keys can optionally be encrypted as well using AES/ECB/PKCS5Padding.
 * The AES key is the SHA-256 hash of the supplied password.
 */
public class SecurePreferences {

	public final SharedPreferences preferences;
	public final Cipher encryptCipher, decryptCipher, ecbCipher;
	public final boolean encryptKeys;

	/**
	 * Shared by all callers of getInstance; objects built with the public constructor are separate
	 * and never stored here.
	 */
	public static SecurePreferences instance;

	public SecurePreferences(Context context, String name, String password, boolean encryptKeys) throws SecurePreferencesException {
		try {

			this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			this.ecbCipher     = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// Must come after the Cipher.getInstance calls, because getIv reads the block size
			// from encryptCipher.
			this.initCiphers(password);
			this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			// Checked failures become the unchecked SecurePreferencesException, so callers of the
			// constructor need no try block.
			throw new SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	/**
	 * The name passed on the first call picks both the preference file and the password; names
	 * passed later are ignored.
	 */
	public static SecurePreferences getInstance(Context context, String name) {
		if (instance==null) {
			// The password is name followed by "Key".
			instance = new SecurePreferences(context, name, name + "Key", true);
		}
		return instance;
	}

	public void initCiphers(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec ivParameterSpec = getIv();
		SecretKeySpec secretKey = getSecretKey(password);

		this.encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		this.decryptCipher.init(Cipher.DECRYPT_MODE, secretKey,ivParameterSpec);
		this.ecbCipher.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	public IvParameterSpec getIv() {
		// For AES the block size is 16, so the IV is the first 16 bytes of the constant's
		// default-charset encoding; the constant must be at least that long or arraycopy throws.
		byte[] iv = new byte[this.encryptCipher.getBlockSize()];
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, this.encryptCipher.getBlockSize());
		return new IvParameterSpec(iv);
	}

	public SecretKeySpec getSecretKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] keyBytes = createKeyBytes(password);
		return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
	}

	public byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.reset();
		// SHA-256 always yields 32 bytes, so any password length gives a 256-bit AES key.
		return md.digest(key.getBytes("UTF-8"));
	}

	public void clear() {
		preferences.edit().clear().commit();
	}

	public void commit() {
		preferences.edit().commit();
	}

	public boolean containsKey(String key) {
		return preferences.contains(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key);
	}

	public void removeValue(String key) {
		preferences.edit().remove(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key).commit();
	}

	public synchronized String decrypt(String value) {

		try {

			// Bad Base64, a wrong key or bad padding all end in the outer catch and yield "".
			// getString then returns "", getBoolean returns false, and getLong and getInt throw
			// NumberFormatException when parsing "".
			byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
			try {
				bytes = decryptCipher.doFinal(bytes);
			} catch (Exception e) {
				throw new SecurePreferencesException(e);
			}
			return new String(bytes, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * doFinal returns the cipher to its initialised state, so the same cipher serves every call,
	 * one thread at a time (Volley's network threads read the token through getHeaders).
	 */
	public synchronized String encrypt(String value, Cipher cipher) throws SecurePreferencesException {
		// A null value fails in getBytes with a NullPointerException, which neither catch handles.
		byte[] bytes = {};
		try {
			bytes = value.getBytes("UTF-8");
			try {
				bytes = cipher.doFinal(bytes);
			} catch (Exception e) {
				throw new SecurePreferencesException(e);
			}
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		// NO_WRAP keeps the output on one line, so it can also serve as a preference key.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Stores the key exactly as given; every caller here passes it already transformed.
	 */
	public final void putEncryptedString(String key, String value) throws SecurePreferencesException {
		value = this.encrypt(value, this.encryptCipher);
		this.preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue) throws SecurePreferencesException {
		// The key is encrypted twice, and ECB gives the same output both times, so the contains
		// check and the read look at the same entry.
		if (preferences.contains(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key)) {
			return this.decrypt(preferences.getString(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key, ""));
		} else {
			return defaultValue;
		}
	}

	public void putString(String key, String value) {
		// A null value deletes the entry, so a later getString returns the caller's default.
		if (value == null) {
			preferences.edit().remove(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key).commit();
		} else {
			this.putEncryptedString(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key, value);
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) throws SecurePreferencesException {
		if (preferences.contains(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key)) {
			return Boolean.parseBoolean(this.decrypt(preferences.getString(this.encryptKeys ? this
					.encrypt(key, this.ecbCipher) : key, "")));
		} else {
			return defaultValue;
		}
	}

	public void putBoolean(String key, Boolean value) {
		if (value == null) {
			preferences.edit().remove(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key).commit();
		} else {
			this.putEncryptedString(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key, Boolean
					.toString(value));
		}
	}

	public long getLong(String key, long defaultValue) throws SecurePreferencesException {
		if (preferences.contains(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key)) {
			return Long.parseLong(this.decrypt(preferences.getString(this.encryptKeys ? this
					.encrypt(key, this.ecbCipher) : key, "")));
		} else {
			return defaultValue;
		}
	}

	/**
	 * Example: putLong("t", 42) stores the ciphertext of "42", and getLong("t", 0) decrypts it and
	 * parses it back to 42.
	 */
	public void putLong(String key, long value) {
		this.putEncryptedString(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key, Long.toString(value));
	}

	public int getInt(String key, int defaultValue) throws SecurePreferencesException {
		if (preferences.contains(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key)) {
			return Integer.parseInt(this.decrypt(preferences.getString(this.encryptKeys ? this
					.encrypt(key, this.ecbCipher) : key, "")));
		} else {
			return defaultValue;
		}
	}

	public void putInt(String key, int value) {
		this.putEncryptedString(this.encryptKeys ? this.encrypt(key, this.ecbCipher) : key, Integer.toString(value));
	}

	public static class SecurePreferencesException extends RuntimeException {
		public SecurePreferencesException(Throwable e) {
			super(e);
		}
	}
}

/*
 * Encrypts and decrypts strings with RC4, using the MD5 digest of the password's ISO-8859-1 bytes
 * as the key and Base64 as the text wrapper; decryption can also gunzip the plaintext. decrypt
 * reports no error and falls back to returning its input, while encrypt throws and the OrNull
 * variants turn a throw into null.
 */
package com.ixbevo.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    static final String ALGORITHM_HASH = "MD5";
    static final String ALGORITHM = "RC4";
    static final String ENCODING = "ISO-8859-1";
    static final String GZ_ENCODING = "UTF-8";
    
	/**
     * Deocode input string and unzip the string if zip is true.
     * If decryption failed, input string will be returned.
     * @param input input string to decode
     * @param password password to generate MD5 key
     * @param zip True - unzip the string
     * @return output string
     */
    public static String decrypt(String input, String password, boolean zip) {
    	String result = input;
    	String decrypted = null;

    	if (input != null) {
    		try {
    			// Get key
    			MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
    			// MD5 yields 16 bytes whatever the password length, and these become the RC4 key;
    			// a null password throws here and is caught below, so the input is returned.
    			byte[] key = md.digest(password.getBytes(ENCODING));
    			// Decocde base64
    			byte[] bytes = input.getBytes(ENCODING);
    			try {
    				bytes = Base64.decode(bytes, Base64.DEFAULT);
    			} catch (IllegalArgumentException e1) {
    				Log.i("Crypto Util Invalid input: " + input);
    				// Input that is not Base64 is treated as already plain and returned as is.
    				return input;
    			}
    			// Decode RC4
    			try {
					SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);				
					Cipher cipher = Cipher.getInstance(ALGORITHM);
					cipher.init(Cipher.DECRYPT_MODE, skeySpec);
					bytes = cipher.doFinal(bytes);

					if (zip) {
						decrypted = gzDecode(bytes);
					} else {
						decrypted = new String(bytes, ENCODING);	
					}
					result = decrypted;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(e.toString());
				}
			} catch (Exception e) {
				Log.d("Crypto Util Decrypt Error" + e.toString());
			} finally {
				// Runs on every path, so an empty result, for example gzDecode failing and
				// returning "", also falls back to the original input.
				if (decrypted == null || decrypted.length() == 0) {
					result = input;
				}
			}
    	}
    	
    	return result;
    }
    
    public static String decryptOrNull(String input, String password, boolean zip) {
    	String decrypted = null;
    	try {
			decrypted = decrypt(input, password, zip);
		} catch (Exception e) {
			Log.d(e.toString());
		}
    	return decrypted;
    }
    
    /**
     * Base64.DEFAULT inserts line breaks in long output, which decrypt's matching Base64.DEFAULT
     * decode accepts. Null input gives null; a null password or cipher failures other than
     * NoSuchAlgorithmException propagate to the caller.
     */
    public static String encrypt(String input, String password) throws Exception {
    	String encrypted = null;
    	if (input == null) return null;
    	encrypted = "";
    	// Get key
		MessageDigest md = MessageDigest.getInstance(ALGORITHM_HASH);
		byte[] key = md.digest(password.getBytes(ENCODING));
		// Encode RC4
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] bytes = cipher.doFinal(input.getBytes(ENCODING));
			byte[] base64Encoded = Base64.encode(bytes, Base64.DEFAULT);
			encrypted = new String(base64Encoded);
		} catch (NoSuchAlgorithmException e) {
			Log.d(e.toString());
		}
		return encrypted;
    }
    
    public static String encryptOrNull(String input, String password) {
    	String encrypted = null;
    	try {
			encrypted = encrypt(input, password);
		} catch (Exception e) {
			Log.d(e.toString());
		}
    	return encrypted;
    }

    public static String gzDecode(byte[] zipStr) {
    	String decodedStr = "";
    	try {
    		// Decodes the gunzipped stream as UTF-8 in 4096-char chunks; on an error it returns
    		// whatever text was gathered so far, which is "" if none.
    		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(zipStr));
    		BufferedReader bf = new BufferedReader(new InputStreamReader(gis, GZ_ENCODING));
    		char[] buf = new char[4096];
    		int n;
    		while ((n = bf.read(buf)) != -1) {
    			decodedStr = decodedStr + new String(buf, 0, n);
    		}    		
		} catch (Exception e) {
			Log.d(e.toString());
		}
		return decodedStr;
	}
    
}

/*
 * Keeps the signed-in user's session in the app's SharedPreferences, reached through ExpressApp.
 * The login ID, password and token are encrypted through CryptoUtil under one fixed passphrase
 * when saved, and decrypted on each read. The save-password flag, subscriber flag and portfolio
 * sort order are stored as plain strings. save writes five session values in one commit, clear
 * blanks only the token and subscriber flag, and get maps a case-insensitive name to one of the
 * readers.
 */
package com.ixbevo.express.model;

import android.content.SharedPreferences;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.util.CryptoUtil;
import com.ixbevo.util.Device;

public class UserSession {
	/**
	 * Preference keys for each stored value; renaming one leaves values already saved under the
	 * old key unread.
	 */
	private static final String LoginIDPrefKey = "LoginIDPrefKey";
	private static final String PasswordPrefKey = "PasswordPrefKey";
	private static final String SavePasswordPrefKey = "SavePasswordPrefKey";
	private static final String UserTokenPrefKey = "UserTokenPrefKey";
	private static final String IsSubscriberPrefKey = "IsSubscriberPrefKey";
	private static final String PortfolioSortOrderPrefKey = "PortfolioSortOrderPrefKey";
	/**
	 * Passphrase handed to every CryptoUtil call in this class, so save and the three decrypting
	 * getters share it.
	 */
	private static final String CRYPTO_PASSWORD = "CRYPTO_PASSWORD_PLACEHOLDER";
	
	/**
	 * Returns "" if no login ID was ever saved; otherwise returns whatever decryptOrNull yields
	 * for the stored text.
	 */
	public static String getLoginID() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		
		String LoginID = "";
		String encryptedLoginID = pref.getString(LoginIDPrefKey, null);
		if (encryptedLoginID != null) {
			LoginID = CryptoUtil.decryptOrNull(encryptedLoginID, CRYPTO_PASSWORD, false);
		}
		
		return LoginID;
	}
	
	/**
	 * Same pattern as getLoginID; after a save whose savePassword is not "true", the stored value
	 * is "", which is not null, so that empty string goes to decryptOrNull.
	 */
	public static String getPassword() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		
		String Password = "";
		String encryptedPassword = pref.getString(PasswordPrefKey, null);
		if (encryptedPassword != null) {
			Password = CryptoUtil.decryptOrNull(encryptedPassword, CRYPTO_PASSWORD, false);
		}
		
		return Password;
	}

	/**
	 * Same pattern; after clear the stored token is "", so decryptOrNull receives an empty string
	 * instead of this method returning its default.
	 */
	public static String getToken() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		
		String Token = "";
		String encryptedToken = pref.getString(UserTokenPrefKey, null);
		if (encryptedToken != null) {
			Token = CryptoUtil.decryptOrNull(encryptedToken, CRYPTO_PASSWORD, false);
		}
		
		return Token;
	}
	
	/**
	 * All five values go into one editor, and commit() writes them synchronously before returning.
	 */
	public static void save(String loginID, String password, String token, String savePassword, String IsSubscriber) {
		// login ID, password and token are passed in plain text and stored encrypted
		String encryptedLoginID = CryptoUtil.encryptOrNull(loginID, CRYPTO_PASSWORD);
		String encryptedPassword = CryptoUtil.encryptOrNull(password, CRYPTO_PASSWORD);
		String encryptedToken = CryptoUtil.encryptOrNull(token, CRYPTO_PASSWORD);
		// savePassword must be non-null; any value other than "true" in some letter case, such as
		// "false" or "yes", stores the password as "" while the flag itself is still saved.
		if (!savePassword.equalsIgnoreCase("true")) {
			encryptedPassword = "";
		}
		
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		
		pref.edit()
			.putString(LoginIDPrefKey, encryptedLoginID)
			.putString(PasswordPrefKey, encryptedPassword)
			.putString(UserTokenPrefKey, encryptedToken)
			.putString(SavePasswordPrefKey, savePassword)
			.putString(IsSubscriberPrefKey, IsSubscriber)
			.commit();
	}
	
	/**
	 * Writes "" instead of removing the keys, so getIsSubscriber returns "" afterwards, not null.
	 */
	public static void clear() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		
		// login ID and password are kept
		pref.edit()
			.putString(UserTokenPrefKey, "")
			.putString(IsSubscriberPrefKey, "")
			.commit();
	}

	/**
	 * These three readers return the stored plain string as written, or null when the key was
	 * never written.
	 */
	public static String getSavePassword() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		return pref.getString(SavePasswordPrefKey,null);
	}

	public static String getIsSubscriber() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		return pref.getString(IsSubscriberPrefKey,null);
	}

	public static String getPortfolioSortOrder() {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		return pref.getString(PortfolioSortOrderPrefKey,null);
	}

	/**
	 * This is the only writer of the sort order; save and clear leave it untouched.
	 */
	public static void savePortfolioSortOrder(String sortOrder) {
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		pref.edit().putString(PortfolioSortOrderPrefKey,sortOrder).commit();
	}

	/**
	 * Names match case-insensitively, so "token" and "TOKEN" both reach getToken; "Deviceid" reads
	 * from Device rather than preferences, any unmatched name returns "", and key must be
	 * non-null.
	 */
	public static String get(String key) {
		if (key.equalsIgnoreCase("Login"))
			return getLoginID();
		else if (key.equalsIgnoreCase("Password"))
			return getPassword();
		else if (key.equalsIgnoreCase("Token"))
			return getToken();
		else if (key.equalsIgnoreCase("IsSubscriber"))
			return getIsSubscriber();
		else if (key.equalsIgnoreCase("SavePassword"))
			return getSavePassword();
		else if (key.equalsIgnoreCase("Deviceid"))
			return Device.getAndroidId();
		else if (key.equalsIgnoreCase("PortfolioSortOrder")) {
			return getPortfolioSortOrder();
		}
		else
			return "";
	}

}

/*
 * Holds RSA settings read from the PUBLIC_KEY_FILE shared preferences, with built-in defaults for
 * absent entries, and keeps them current by listening for preference changes. The singleton
 * registers itself as listener in its constructor, so later writes to any of the four known keys
 * update the matching volatile field. Only the password key and the repeat count are exposed to
 * callers.
 */
package com.fentenix.interfaces.Cryptor;

import android.content.SharedPreferences;

import com.fentenix.IPayApp;

public class RSAConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private volatile String publicModulus = "";
	private volatile String publicExponent = "";
	/**
	 * Default used when the preferences hold no PwdPublicKey entry; AesKeyCryptor encrypts with
	 * whatever this field holds at call time.
	 */
	private volatile String pwdPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQO7t4PPuu984gJ55Pm11Bh3+4iC+S/QqZJmXhCvRGVq9IYWzD4MCwKhHn/Qdx9i2z5YqPNqeGXLHsXUirkZ7YDeZItOSt80HjqOkYcuphUnpX5kQkOauj5O38oBTVO4PO5UjakCDuGdem9DqMUBBQND0aDrfvuqWrXaj05b0ggQIDAQAB";
	
	public static String PUBLIC_KEY_FILE="PUBLIC_KEY_FILE";
	public static String PUBLIC_MODULUS = "PUBLIC_MODULUS";
	public static String PUBLIC_EXPONENT = "PUBLIC_EXPONENT";
	public static String PUBLIC_KEY_pwd = "PwdPublicKey";
	public static String PUBLIC_KEY_NUM = "KeySeq";
	private volatile String keySeq = "3";
	
	private int repeatTimes = 1;
	
	
	private static RSAConfig sInstance = null;
	
	/**
	 * Created on the first call; the constructor opens the preferences through IPayApp's context,
	 * so that context must already be available.
	 */
	public static RSAConfig instance() {   
        if (sInstance == null) {   
        	sInstance = new RSAConfig();   
        }   
        return sInstance;   
    }
	
	private RSAConfig() {
		SharedPreferences preferences = IPayApp.getInstance().getContext().getSharedPreferences(PUBLIC_KEY_FILE, 0);			
		preferences.registerOnSharedPreferenceChangeListener(this);
		publicModulus = preferences.getString(PUBLIC_MODULUS, publicModulus);
		publicExponent = preferences.getString(PUBLIC_EXPONENT, publicExponent);
		pwdPublicKey = preferences.getString(PUBLIC_KEY_pwd, pwdPublicKey);
		keySeq = preferences.getString(PUBLIC_KEY_NUM, keySeq);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys are matched case-insensitively, and a change to any other key is ignored.
		if(key.equalsIgnoreCase(PUBLIC_MODULUS)){
			publicModulus = sharedPreferences.getString(key, publicModulus);
		}else if(key.equalsIgnoreCase(PUBLIC_EXPONENT)) {
			publicExponent = sharedPreferences.getString(PUBLIC_EXPONENT, publicExponent);
		}else if(key.equalsIgnoreCase(PUBLIC_KEY_NUM)) {
			keySeq = sharedPreferences.getString(PUBLIC_KEY_NUM, keySeq);
		}
		else if(key.equalsIgnoreCase(PUBLIC_KEY_pwd)) {
			pwdPublicKey = sharedPreferences.getString(PUBLIC_KEY_pwd, pwdPublicKey);
		}
	}

	public String getPublicKey_pwd(){
		return pwdPublicKey;
	}
	
	
	/**
	 * Fixed at 1, since nothing in this class assigns it.
	 */
	public int getRepeatTimes() {
		return repeatTimes;
	}


}

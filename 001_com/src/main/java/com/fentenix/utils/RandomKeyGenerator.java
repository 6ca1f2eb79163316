/*
 * Builds a 16-character key once per process and returns the cached key on later calls.
 */
package com.fentenix.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机key生成器
 * 
 */
public class RandomKeyGenerator
{

	private static String alphabet = new String(
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
	private static int keyLength = 16;

	private static String cachedKey = null;

	public static String generateKey()
	{
		if(cachedKey != null)
			return cachedKey;
		
		byte[] bkey = alphabet.getBytes();
		Random rand = new SecureRandom();

		// Each position is swapped with a random one, and the key keeps the first 16 characters,
		// so its characters are always distinct.
		for (int i = 0; i < bkey.length; i++)
		{
			int j = rand.nextInt(bkey.length);
			byte b = bkey[i];
			bkey[i] = bkey[j];
			bkey[j] = b;
		}
		
		cachedKey = new String(bkey, 0, keyLength);
		return cachedKey;
	}

}

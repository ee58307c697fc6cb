/*
 * Maps integer ids to strings in a static SparseArray, and an id never stored reads back as an
 * empty string.
 */
package com.example.ewansocialsdk.util;

import android.util.SparseArray;

public class StringCache {
	
	private static SparseArray cache = new SparseArray();
	
	public static String getString(int id) {
		return (String) cache.get(id, "");
	}
	
	public static void putString(int id, String string) {
		cache.put(id, string);
	}
	
}

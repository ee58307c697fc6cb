/*
 * Creates one static instance at class load, and its provider and dialog listener fields start as
 * null.
 */
package com.example.ewansocialsdk.listener;

import com.example.ewansocialsdk.support.ProviderBase;

public class ShareManager {
	
	private static ShareManager instance = new ShareManager();
	
	private ProviderBase shareListener = null;
	private DialogListener dialogListener = null;
	
}

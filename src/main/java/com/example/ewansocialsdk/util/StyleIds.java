/*
 * Holds style resource ids that loadResourceIds fills, and each stays 0 until it runs.
 */
package com.example.ewansocialsdk.util;

public final class StyleIds {
	
	public static int themeTransparent;
	public static int themeAnimBottom;
	public static int themeScrshotDialog;
	public static int themeSnapshotDialogAnim;
	public static int themeNoTitleFullscreen;
	
}

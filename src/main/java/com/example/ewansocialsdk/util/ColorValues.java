package com.example.ewansocialsdk.util;

/**
 * Colour values (not resource ids) that the share SDK's code-built views use.
 */
public final class ColorValues {
	
	/** Text colour of the title bar buttons, the same white as ewan_social_btn_font_color. */
	public static final int buttonText = 0xFFFFFFFF;
	
}

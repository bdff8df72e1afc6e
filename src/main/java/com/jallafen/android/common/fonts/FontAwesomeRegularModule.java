package com.jallafen.android.common.fonts;

/**
 *	Iconify module for the regular icon font: keys are "far-" and the glyph name.
 */
public class FontAwesomeRegularModule extends FontAwesomeLightModule
{
	public FontAwesomeRegularModule()
	{
		// Same glyphs as light, under keys like "far-fa-home".
		super("far-", "fonts/fa-regular-400.ttf");
	}
}

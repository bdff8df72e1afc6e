package com.jallafen.android.common.fonts;

/**
 *	Iconify module for the solid icon font: keys are "fas-" and the glyph name.
 */
public class FontAwesomeSolidModule extends FontAwesomeLightModule
{
	public FontAwesomeSolidModule()
	{
		// Same glyphs as light, under keys like "fas-fa-arrow-left".
		super("fas-", "fonts/fa-solid-900.ttf");
	}
}

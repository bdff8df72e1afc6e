/*
 * Describes an icon font to Iconify. ttfFileName names the font asset, and characters builds one
 * Icon per GLYPHS row, keyed by the prefix plus the glyph name and mapped to the first character
 * of the row's string. Subclasses reuse the same table by passing another prefix and font file.
 */
package com.jallafen.android.common.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 *	Iconify module for the light icon font: keys are "fal-" and the glyph name.
 */
public class FontAwesomeLightModule implements IconFontDescriptor
{
	// Glyph names and their characters in the font files.
	private static final String[][] GLYPHS = {
		{ "fa-arrow-left", "\u2190" },
		{ "fa-home", "\u2302" },
		{ "fa-bars", "\u2630" },
		{ "fa-calendar", "\u25A6" },
		{ "fa-chart-line", "\u2197" },
		{ "fa-user", "\u263A" },
		{ "fa-envelope", "\u2709" },
		{ "fa-star", "\u2605" },
	};

	/**
	 * Prepended to every glyph name, so with the default "fal-" the row "fa-home" gets the key
	 * "fal-fa-home".
	 */
	private final String prefix;
	private final String ttfFileName;

	public FontAwesomeLightModule()
	{
		this("fal-", "fonts/fa-light-300.ttf");
	}

	protected FontAwesomeLightModule( String prefix, String ttfFileName )
	{
		this.prefix = prefix;
		this.ttfFileName = ttfFileName;
	}

	@Override
	public String ttfFileName()
	{
		return ttfFileName;
	}

	@Override
	public Icon[] characters()
	{
		Icon[] icons = new Icon[GLYPHS.length];
		for (int i = 0; i < GLYPHS.length; i++)
		{
			final String key = prefix + GLYPHS[i][0];
			final char character = GLYPHS[i][1].charAt(0);
			icons[i] = new Icon()
			{
				@Override
				public String key()
				{
					return key;
				}

				@Override
				public char character()
				{
					return character;
				}
			};
		}
		return icons;
	}
}

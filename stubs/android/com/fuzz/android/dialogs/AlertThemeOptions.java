// Stand-in for the Fuzz Android library's AlertThemeOptions (not served): the default alert theme.
package com.fuzz.android.dialogs;

public class AlertThemeOptions
{
}

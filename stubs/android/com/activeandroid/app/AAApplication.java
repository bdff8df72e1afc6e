// Stand-in for ActiveAndroid's AAApplication (not served): the application base class.
package com.activeandroid.app;

public class AAApplication extends android.app.Application
{
}

// Stand-in for the PowerInflater library's @PIArg (not served); AppFragment reads it.
package com.fuzz.android.powerinflater.bundle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PIArg
{
	String argName();
}

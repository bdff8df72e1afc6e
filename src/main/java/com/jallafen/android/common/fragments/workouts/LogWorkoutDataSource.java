package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;

/**
 *	Loads the workout being logged from the app's preferences "LogWorkoutDataSource": the form as
 *	JSON under "userWorkoutForm" and the in-progress flag under "workoutInProgress".
 */
public class LogWorkoutDataSource
{
	/**
	 * Both loaders read this one preferences file, so any writer must use the same name and keys.
	 */
	private static SharedPreferences preferences()
	{
		return Application.getInstance().getSharedPreferences("LogWorkoutDataSource", Context.MODE_PRIVATE);
	}

	/**
	 *	Returns null when no form is saved or the saved one can't be read.
	 */
	public static UserWorkoutFormObject loadSavedUserWorkoutForm()
	{
		try
		{
			// A malformed saved form throws here and reads as no form at all.
			return JSON.parseObject(preferences().getString("userWorkoutForm", null), UserWorkoutFormObject.class);
		} catch (RuntimeException e)
		{
			return null;
		}
	}

	public static boolean loadWorkoutInProgressFlag()
	{
		// Defaults to false when nothing was saved.
		return preferences().getBoolean("workoutInProgress", false);
	}
}

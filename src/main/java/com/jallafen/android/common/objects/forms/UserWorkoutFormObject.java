package com.jallafen.android.common.objects.forms;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	A workout being logged: its name, its exercises and the seconds of rest its timer counts.
 */
public class UserWorkoutFormObject implements Serializable
{
	public String name;
	public ArrayList<String> exercises = new ArrayList<>();
	/**
	 * In seconds; Alarm multiplies by 1000. exercises starts empty, never null.
	 */
	public int restPeriod;
}

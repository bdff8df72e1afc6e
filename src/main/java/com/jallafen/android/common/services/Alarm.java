package com.jallafen.android.common.services;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;

/**
 *	Alarm counts timers down on the main thread and announces each one that expires.
 */
public class Alarm
{
	public static final String TIMER_EXPIRED = "services::alarm::timer::expired";

	private static Alarm instance;

	private final Handler handler;

	private Alarm( Context context )
	{
		handler = new Handler(context.getMainLooper());
	}

	public static Alarm getInstance( Context context )
	{
		// The first caller's context only supplies the main looper; later contexts are ignored.
		if (instance == null)
			instance = new Alarm(context);

		return instance;
	}

	/**
	 *	After the given seconds, triggers TIMER_EXPIRED with the alarmType value.
	 */
	public void startTimer( final String alarmType, int seconds )
	{
		// The long multiply avoids int overflow. Zero or negative seconds fire on the next pass of
		// the looper.
		handler.postDelayed(() -> Messenger.getInstance()
			.trigger(TIMER_EXPIRED, Collections.singletonMap("alarmType", alarmType)), seconds * 1000L);
	}
}

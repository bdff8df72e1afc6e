package com.jallafen.android.common.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	Messenger passes app-wide messages, by type, to the observers registered for that type.
 */
public class Messenger
{
	private static Messenger instance;

	/**
	 * Observers stay registered for the app's life. Registering one twice makes it hear each
	 * message twice.
	 */
	private final Map<String, List<Observer>> observers = new HashMap<>();

	public interface Observer
	{
		void handleMessage( String type, Map<String, ?> values );
	}

	public static Messenger getInstance()
	{
		if (instance == null)
			instance = new Messenger();

		return instance;
	}

	public void register( String type, Observer observer )
	{
		if (!observers.containsKey(type))
			observers.put(type, new ArrayList<>());

		observers.get(type).add(observer);
	}

	public void trigger( String type )
	{
		// An empty map rather than null, so observers can read values without checking.
		trigger(type, Collections.<String, Object>emptyMap());
	}

	public void trigger( String type, Map<String, ?> values )
	{
		// A copy, so that an observer may register others while the message is handed out.
		List<Observer> list = observers.get(type);
		if (list == null)
			return;

		// Observers are called in registration order, on the triggering thread.
		for (Observer observer : new ArrayList<>(list))
			observer.handleMessage(type, values);
	}
}

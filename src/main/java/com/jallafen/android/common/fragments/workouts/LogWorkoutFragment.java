/*
 * Turns on argument loading so AppFragment fills workoutForm from the "workoutForm" argument. It
 * then builds a vertical list of the workout's name, one line per exercise, and a button. The
 * button starts Alarm's timer of type "rest", which announces TIMER_EXPIRED when it runs out.
 */
package com.jallafen.android.common.fragments.workouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Alarm;
import com.fuzz.android.powerinflater.bundle.PIArg;

/**
 *	Shows the workout being logged, with a button that starts its rest timer.
 */
public class LogWorkoutFragment extends AppFragment
{
	@PIArg(argName="workoutForm")
	private UserWorkoutFormObject workoutForm;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// Must come before super.onCreate, which reads the flag while it fills the @PIArg fields.
		this.setLoadArgs(true);
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);

		TextView name = new TextView(inflater.getContext());
		name.setTextSize(24);
		name.setText(workoutForm.name);
		layout.addView(name);

		for (String exercise : workoutForm.exercises)
		{
			TextView exerciseView = new TextView(inflater.getContext());
			exerciseView.setText(exercise);
			layout.addView(exerciseView);
		}

		Button restButton = new Button(inflater.getContext());
		restButton.setText("Start rest timer");
		// restPeriod is read on each click and scaled to milliseconds, so a value of 90 posts the
		// expiry 90000 ms later.
		restButton.setOnClickListener(v -> Alarm.getInstance(getContext()).startTimer("rest", workoutForm.restPeriod));
		layout.addView(restButton);
		return layout;
	}
}

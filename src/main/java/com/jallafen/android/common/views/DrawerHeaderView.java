/*
 * Builds its children in code: a close button, and a name view that reports presses only while
 * someone is signed in. Each press reaches the delegate as the enum constant's name with null
 * values, and is dropped when no delegate is set. The view registers with Messenger for
 * User.IDENTITY_CHANGED and shows the current name again on each such message.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Messenger;

import java.util.Map;

/**
 *	The drawer's header: a close button and the signed-in user's name, which opens the profile.
 *	A long press on the header asks for the debug screen.
 */
public class DrawerHeaderView extends LinearLayout implements Messenger.Observer
{
	public enum Messages
	{
		/**
		 * These constant names are the strings a delegate receives, so renaming a constant changes
		 * what the delegate must match.
		 */
		closeButtonPressed, profileViewPressed, showDebug
	}

	private MessageDelegate messageDelegate;
	private final TextView nameView;

	public DrawerHeaderView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(32, 32, 32, 32);

		Button closeButton = new Button(context);
		closeButton.setText("Close");
		closeButton.setOnClickListener(v -> send(Messages.closeButtonPressed));
		addView(closeButton);

		nameView = new TextView(context);
		nameView.setTextSize(20);
		nameView.setOnClickListener(v -> {
			if (User.currentUser() != null)
				send(Messages.profileViewPressed);
		});
		addView(nameView);

		setOnLongClickListener(v -> {
			send(Messages.showDebug);
			return true;
		});

		// Shows the user known at construction; later changes arrive through the registration
		// below.
		showUser();
		Messenger.getInstance().register(User.IDENTITY_CHANGED, this);
	}

	public void setMessageDelegate( MessageDelegate messageDelegate )
	{
		this.messageDelegate = messageDelegate;
	}

	@Override
	public void handleMessage( String type, Map<String, ?> values )
	{
		showUser();
	}

	private void showUser()
	{
		nameView.setText(User.currentUser() == null ? "" : User.currentUser().getName());
	}

	private void send( Messages message )
	{
		if (messageDelegate != null)
			messageDelegate.handleMessage(message.name(), null);
	}
}

/*
 * Subclasses set mLayout, and they call setLoadArgs(true) before super.onCreate, because the flag
 * is read there. Reflection walks from the runtime class up to, but not into, AppFragment, so only
 * subclass members take part; private ones are included through setAccessible. A missing view id
 * or a failing @PIMethod is rethrown as IllegalStateException, which ends view creation.
 */
package com.jallafen.android.common.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.fuzz.android.activities.BackstackHandler;
import com.fuzz.android.powerinflater.bundle.PIArg;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 *	AppFragment is the base of the app's screens. It inflates mLayout under a loading indicator,
 *	fills @PIArg fields from the arguments in onCreate (when setLoadArgs(true) was called before),
 *	then, once the view exists, fills @PIView fields with the views whose ids have their names and
 *	calls the @PIMethod methods with those views.
 */
public class AppFragment extends Fragment implements BackstackHandler
{
	/**
	 * Layout resource inflated under the loading indicator; 0 leaves only the indicator in the
	 * frame.
	 */
	protected int mLayout;

	private boolean loadArgs;
	private ProgressBar loadingView;

	public void setLoadArgs( boolean loadArgs )
	{
		this.loadArgs = loadArgs;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Does nothing without the flag or an arguments bundle. A key absent from the bundle makes
		// get return null, which is then assigned to the field.
		if (loadArgs && getArguments() != null)
		{
			for (Field field : fields())
			{
				PIArg arg = field.getAnnotation(PIArg.class);
				if (arg != null)
					set(field, getArguments().get(arg.argName()));
			}
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The content is added first and the progress bar second, so the bar draws on top of it.
		FrameLayout layout = new FrameLayout(inflater.getContext());
		if (mLayout != 0)
			layout.addView(inflater.inflate(mLayout, layout, false));

		loadingView = new ProgressBar(inflater.getContext());
		loadingView.setVisibility(View.GONE);
		layout.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		List<Object> views = new ArrayList<>();
		for (Field field : fields())
		{
			if (field.getAnnotation(PIView.class) == null)
				continue;
			try
			{
				// The id comes from the R.id constant named like the Java field, so a field named
				// list uses R.id.list. No such constant throws. An id absent from this layout
				// leaves the field null, and that null is also added to views.
				View found = view.findViewById(R.id.class.getField(field.getName()).getInt(null));
				set(field, found);
				views.add(found);
			} catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("No view id for " + field.getName(), e);
			}
		}

		for (Class<?> type = getClass(); type != AppFragment.class; type = type.getSuperclass())
		{
			for (Method method : type.getDeclaredMethods())
			{
				if (method.getAnnotation(PIMethod.class) == null)
					continue;

				// Each parameter gets the injected view of its type.
				Object[] params = new Object[method.getParameterTypes().length];
				for (int i = 0; i < params.length; i++)
				{
					for (Object found : views)
					{
						// When several views fit, the last one in the list wins, so with two
						// TextView fields a TextView parameter gets the one injected later. A
						// parameter with no fit stays null.
						if (method.getParameterTypes()[i].isInstance(found))
							params[i] = found;
					}
				}
				try
				{
					method.setAccessible(true);
					method.invoke(this, params);
				} catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(method.getName() + " failed", e);
				}
			}
		}
	}

	/**
	 * Collects the declared fields of the runtime class and its superclasses below AppFragment;
	 * fields of AppFragment and its ancestors are never included.
	 */
	private List<Field> fields()
	{
		List<Field> fields = new ArrayList<>();
		for (Class<?> type = getClass(); type != AppFragment.class; type = type.getSuperclass())
		{
			for (Field field : type.getDeclaredFields())
				fields.add(field);
		}
		return fields;
	}

	private void set( Field field, Object value )
	{
		try
		{
			field.setAccessible(true);
			field.set(this, value);
		} catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 *	Shows or hides the loading indicator over the screen.
	 */
	public void setShowLoad( boolean show )
	{
		// Before onCreateView runs there is no bar, so the call does nothing.
		if (loadingView != null)
			loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public MainActivity getMainActivity()
	{
		return (MainActivity) getActivity();
	}

	/**
	 *	Returns true when the screen handled back itself.
	 */
	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	public String getBackButtonIconCode()
	{
		return "fas-fa-arrow-left";
	}
}

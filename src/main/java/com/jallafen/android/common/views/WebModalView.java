package com.jallafen.android.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

import com.jallafen.android.common.interfaces.MessageDelegate;

/**
 *	A web page shown over the app. It tells its delegate when the page has loaded or failed, when
 *	the page asks to close (a link to wtcom://close) and, with the URL, when any other link is
 *	followed.
 */
public class WebModalView extends FrameLayout
{
	/**
	 * Links to exactly this URL are reported as close; any other link is reported as navigate with
	 * its URL.
	 */
	public static final String CLOSE_URL = "wtcom://close";

	public enum Messages
	{
		didFinishLoading, didFailLoading, close, navigate
	}

	private MessageDelegate messageDelegate;
	private final WebView webView;
	/**
	 * Set by onReceivedError and cleared by each loadUrl. onPageFinished still runs after an
	 * error, so this flag keeps a failed page from also reporting didFinishLoading.
	 */
	private boolean failed;

	public WebModalView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ModalWebViewClient());
		addView(webView);
	}

	public void setMessageDelegate( MessageDelegate messageDelegate )
	{
		this.messageDelegate = messageDelegate;
	}

	/**
	 *	Loads the page inside the system bars' insets.
	 */
	public void loadUrl( String url, WindowInsetsCompat insets )
	{
		webView.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
			insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
		// Cleared before loading, so a failure of an earlier page doesn't hide this page's finish.
		failed = false;
		webView.loadUrl(url);
	}

	/**
	 * The delegate gets the enum constant's name, so renaming a constant changes the message it
	 * receives. Nothing is sent while no delegate is set.
	 */
	private void send( Messages message, Object values )
	{
		if (messageDelegate != null)
			messageDelegate.handleMessage(message.name(), values);
	}

	private class ModalWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			if (url.equals(CLOSE_URL))
				send(Messages.close, null);
			else
				send(Messages.navigate, url);
			// Returning true keeps every link out of this web view; the delegate decides where
			// each one goes.
			return true;
		}

		@Override
		public void onPageFinished( WebView view, String url )
		{
			if (!failed)
				send(Messages.didFinishLoading, url);
		}

		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
			failed = true;
			send(Messages.didFailLoading, failingUrl);
		}
	}
}

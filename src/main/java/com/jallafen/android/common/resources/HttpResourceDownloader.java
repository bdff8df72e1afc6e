/*
 * Fetches the URL on a new thread for each call and saves the body as fileName. onStartDownloading
 * runs at once on the caller's thread. Later, onReceived with the file path, or onErrorReceived
 * with the failure, is posted through the application's handler.
 */
package com.jallafen.android.common.resources;

import android.content.Context;
import android.os.Handler;

import com.jallafen.android.common.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 *	Downloads a file in the background into the cache folder "resources", which the FileProvider
 *	serves, and reports to its listener on the main thread.
 */
public class HttpResourceDownloader
{
	public interface Listener
	{
		void onStartDownloading();

		void onReceived( String path );

		void onErrorReceived( Throwable throwable );
	}

	public void download( Context context, String url, String fileName, Listener listener )
	{
		final File file = new File(new File(context.getCacheDir(), "resources"), fileName);
		final Handler handler = Application.getHandler();

		listener.onStartDownloading();
		new Thread(() -> {
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				int status = connection.getResponseCode();
				// Any status other than 200, 204 included, is reported as an error, and no file is
				// written.
				if (status != HttpURLConnection.HTTP_OK)
					throw new IOException("Download of " + fileName + " failed: HTTP " + status);

				// Creates the folder on first use. An existing file of the same name is replaced.
				file.getParentFile().mkdirs();
				try (InputStream in = connection.getInputStream())
				{
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				handler.post(() -> listener.onReceived(file.getPath()));
			} catch (IOException e)
			{
				handler.post(() -> listener.onErrorReceived(e));
			}
		}).start();
	}
}

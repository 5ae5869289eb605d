/*
 * Downloads one content item's image over HTTP on a background thread, writes it to a local file,
 * then reports the outcome to the content repository and the pending-item counter. The constructor
 * parses the item's image path into a URL. run() fetches it, saveStream copies the body to
 * filePath, and onDownloadFinished runs from a finally block once the attempt ends.
 */
package com.fenralor.nugget.kid.download;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.ContentItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader implements Runnable {

	private static final String TAG = ImageDownloader.class.getSimpleName();

	private ContentRepository callback;
	private String filePath;

	private ContentItem2 request;
	private URL url;
	private final String imagePath;
	private boolean storeResult;
	private String storeKey;
	private boolean verifyOnStore;

	public ImageDownloader(ContentItem2 request, String filePath, ContentRepository callback, boolean storeResult, String storeKey, boolean verifyOnStore) {
		this.request = request;
		this.imagePath = request.getImagePath();
		this.callback = callback;
		this.storeResult = storeResult;
		this.storeKey = storeKey;
		this.verifyOnStore = verifyOnStore;
		try {
			url = new URL(imagePath);
		} catch (MalformedURLException e) {
			// A malformed path leaves url null, so run() skips the request and reports a failure.
			Log.e(TAG, "URL not correct ", e);
		}
		this.filePath = filePath;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		InputStream is = null;
		boolean success = false;

		int responseCode = 0;
		try {
			if(url != null) {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				try {
					con.setDoInput(true);
					con.connect();
					responseCode = con.getResponseCode();
					// Only 2xx codes count as success; for example, 304 or 404 leave success false
					// and nothing is written.
					if (responseCode >= 200 && responseCode < 300) {
						is = con.getInputStream();
						success = saveStream(is);
						if(success) ContentHelper.logInfo(TAG, "Image saved successfully "+imagePath);
					} else {
						success = false;
					}
				} finally {
					ContentHelper.closeQuietly(TAG, is);
					con.disconnect();
				}
			}
			// A null URL, a non-2xx response and a failed save all end here, so each is tracked as
			// an analytics error carrying the response code, which is 0 when no response was read.
			if(!success) {
				throw new IOException("Error downloading. response code "+responseCode+" path:"+imagePath);
			}
		} catch (IOException ex) {
			AppManager.getInstance().getAnalyticsTracker().trackErrorDetails(TAG, "Image not downloaded",imagePath,ex);
		} finally {
			// Always report the outcome, also when an unexpected exception escapes
			onDownloadFinished(success);
		}
	}


	@NonNull
	private Boolean saveStream(InputStream input) {
		File file = new File(filePath);
		Boolean returnVal = true;
		FileOutputStream output = null;
		try
		{
			File parent = file.getParentFile();
			// mkdirs() returns false when the directory already exists, so only a parent that is
			// missing or is not a directory is treated as an error.
			if (!parent.mkdirs() && (!parent.exists() || !parent.isDirectory())) {
				throw new IOException("Cannot ensure parent directory for file " + file);
			}

			output = new FileOutputStream(file);
			// Copies in 2 KB chunks until read returns -1 at the end of the stream.
			byte input_buffer[] = new byte[2 * 1024];
			int read;
			while ((read = input.read(input_buffer)) != -1) {
				output.write(input_buffer, 0, read);
			}
		}
		catch (IOException ex)
		{
			Log.e(TAG, "Unable to save image ", ex);
			returnVal = false;
		}
		finally
		{
			ContentHelper.closeQuietly(TAG, output);
		}
		return returnVal;
	}

	private void onDownloadFinished(Boolean success) {

		// The item is saved only after a successful download, and handleContentFound also needs a
		// successful save and storeResult to be true.
		if(success) {
			boolean savedSuccessfully = callback.saveContent(request, verifyOnStore);
			if(savedSuccessfully && storeResult) {
				callback.handleContentFound(request, storeKey);
			}
		}
		boolean failed = !success;
		// Reached on success and on failure alike, passing failed as true whenever the download or
		// the file write did not succeed.
		AppManager.getInstance().getPendingItemCounter().markItemDone(request.getDataId(), failed);
	}
}

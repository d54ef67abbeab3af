/*
 * Shows a picture from a URL in an ImageView. A bitmap already in the cache is set at once.
 * Otherwise the placeholder is set, and a new thread downloads and decodes the URL, caches the
 * result and posts it to the main looper. There it is set only if the view's tag still holds the
 * same URL.
 */
package com.Imageadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.telralin.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a picture from a URL: the placeholder at once, then the picture, fetched on a worker
 * thread and kept in memory for the next time.
 */
public class ImageLoader {
	/**
	 * Static, so every loader shares one cache, and synchronized because worker threads put into
	 * it while the main thread reads it.
	 */
	static Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag tells a recycled row's view that it now waits for another picture.
		imageView.setTag(url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.avatar1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					// Data that is not a picture decodes to null, so nothing is cached and the
					// placeholder stays.
					if (loaded == null) {
						return;
					}
					cache.put(url, loaded);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(loaded);
							}
						}
					});
				} catch (Exception e) {
					Log.d("ImageLoader", url + " : " + e);
				}
			}
		}).start();
	}
}

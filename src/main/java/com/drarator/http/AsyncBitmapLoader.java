package com.drarator.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the server in the background and keeps those it has loaded.
 */
public class AsyncBitmapLoader {
	private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private Handler handler = new Handler();

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Returns the image when it was loaded before; else returns null and hands it to the callback
	 * on the UI thread once it arrives.
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageURL)) {
				return imageCache.get(imageURL);
			}
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageURL).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageURL, bitmap);
					}
					handler.post(new Runnable() {
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
}

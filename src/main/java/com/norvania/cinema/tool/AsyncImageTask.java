/*
 * Returns a cached bitmap for an image URL at once, or else returns null and loads the bitmap on a
 * new thread, then passes it with the caller's id to the ImageCallback through a Handler. Empty
 * URLs, the text "null" and URLs that UtilsTool.isImageUrl rejects all share the cache key "null",
 * which holds the default detail drawable.
 */
package com.norvania.cinema.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norvania.cinema.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncImageTask {
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, int id);
	}

	private ACache mCache;
	private Context ctx;

	public AsyncImageTask(Context context) {
		ctx = context;
		mCache = ACache.get(context);
	}

	public Bitmap loadImage(final int id, final String imageUrl,
			final ImageCallback callback) {

		// A blank or "null" URL checks the shared placeholder key, so a cached placeholder is
		// returned at once.
		if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("null")) {
			if (mCache.getAsBitmap("null") != null) {
				return mCache.getAsBitmap("null");
			}
		} else if (mCache.getAsBitmap(imageUrl) != null) {
			return mCache.getAsBitmap(imageUrl);
		}

		// Created on the calling thread, so it uses that thread's Looper and imageLoaded runs
		// there, not on the worker thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, id);
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					if (UtilsTool.isImageUrl(imageUrl)) {
						Bitmap bitmap = loadImageByUrl(imageUrl);
						// loadImageByUrl returns null when its download throws, and that value is
						// cached and delivered here as is.
						mCache.put(imageUrl, bitmap, 86400);
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(
								ctx.getResources(),
								R.drawable.defaultdetailimg_info);
						mCache.put("null", bitmap, 86400);
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					// A failed load still delivers the default drawable, but it is not cached.
					Bitmap bitmap = BitmapFactory.decodeResource(
							ctx.getResources(),
							R.drawable.defaultdetailimg_info);
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Opens the URL, decodes the stream with Util.readBitmap and closes the stream in finally; any
	 * exception is printed and leaves the result null.
	 */
	public static Bitmap loadImageByUrl(String url) {
		URL imgUrl;
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			imgUrl = new URL(url);
			URLConnection connection;
			connection = imgUrl.openConnection();
			connection.connect();
			in = connection.getInputStream();
			bitmap = Util.readBitmap(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}

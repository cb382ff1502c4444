/*
 * Downloads driver or order avatars on a background thread, caches each bitmap on its data object
 * and shows it on the UI thread. Both public overloads skip the download when a bitmap is already
 * cached. Otherwise they hand load a callback that writes the bitmap into their own object.
 */
package com.miraRen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.miraRen.activity.myDrivingService.OrderInfo;
import com.miraRen.pojo.Driver;

import java.io.InputStream;
import java.net.URL;

/**
 * 从网络加载司机头像
 */
public class ImageUtils {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private interface BitmapHolder {
		void setBitmap(Bitmap bitmap);
	}

	public static void getImageFromNET(ImageView imageView, final Driver driver) {
		if (driver.getBitmap() == null) {
			load(imageView, driver.getIm(), new BitmapHolder() {
				public void setBitmap(Bitmap bitmap) {
					driver.setBitmap(bitmap);
				}
			});
		}
	}

	public static void getImageFromNET(ImageView imageView, final OrderInfo orderInfo) {
		if (orderInfo.getBitmap() == null) {
			load(imageView, orderInfo.getIm(), new BitmapHolder() {
				public void setBitmap(Bitmap bitmap) {
					orderInfo.setBitmap(bitmap);
				}
			});
		}
	}

	/**
	 * Precondition: callers tag the ImageView with the URL. The posted update applies only if the
	 * tag still matches, so a view reused for another row is not given the wrong picture.
	 */
	private static void load(final ImageView imageView, final String url, final BitmapHolder holder) {
		// Null or blank URLs start no thread.
		if (url == null || url.trim().equals("")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// An undecodable response is dropped: nothing is cached and the view is
					// unchanged, so the next call tries again.
					if (bitmap == null) {
						return;
					}
					// The bitmap is cached from the worker thread, before the UI update is posted.
					holder.setBitmap(bitmap);
					mainHandler.post(new Runnable() {
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}

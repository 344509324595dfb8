package cn.com.cylalix.bleswiping.ui.utils;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Sets a large picture (splash, guide) as a view's background without running out of memory:
 * decoded as RGB_565 and scaled down to about the screen size.
 */
public final class SetImageUtil {

	private SetImageUtil() {
	}

	public static void setBackgroundImage(Context ctx, View view, int drawableRes) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(ctx, drawableRes, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= metrics.widthPixels
				&& options.outHeight / (sample * 2) >= metrics.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = decode(ctx, drawableRes, options);
		if (bitmap != null) {
			view.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
		}
	}

	private static Bitmap decode(Context ctx, int drawableRes, BitmapFactory.Options options) {
		InputStream in = ctx.getResources().openRawResource(drawableRes);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}
}

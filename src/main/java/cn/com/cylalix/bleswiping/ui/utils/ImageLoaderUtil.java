package cn.com.cylalix.bleswiping.ui.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * Shows pictures through the image loader that TravelApplication sets up. A picture is a web
 * address or a file path on the phone.
 */
public final class ImageLoaderUtil {

	private static final DisplayImageOptions PIC_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisc(true)
			.build();

	private ImageLoaderUtil() {
	}

	public static void getPic(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(toUri(uri), view, PIC_OPTIONS);
	}

	/** The avatar, or the default one when the address is empty or cannot be loaded. */
	public static void showAvatar(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(toUri(uri), view, AVATAR_OPTIONS);
	}

	private static String toUri(String uri) {
		if (uri == null) {
			return "";
		}
		return uri.startsWith("/") ? "file://" + uri : uri;
	}
}

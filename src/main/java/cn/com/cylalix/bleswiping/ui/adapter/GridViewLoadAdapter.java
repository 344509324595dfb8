/*
 * Shows images from an array of URI strings in a grid through Universal Image Loader, with memory
 * and disc caching turned on. Each cell's separator line takes the picture view's measured height
 * when one exists, and otherwise falls back to a density table. setPicRes swaps the array without
 * notifying the grid.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GridViewLoadAdapter extends BaseAdapter
{
	LayoutInflater mInflater; 

	String[] pics_arr;

	Context context;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public GridViewLoadAdapter(Context context, String[] pics_arr)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// imageLoader and options are created with or without an array, since setPicRes may
		// supply the URLs later.
		if (pics_arr == null)
		{
			this.pics_arr = new String[0];
		}
		else
		{
			this.pics_arr = pics_arr;
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();

	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the grid for getCount and
	 * getView to use the new array.
	 */
	public void setPicRes(String[] pics_arr){//设置资源
		this.pics_arr = pics_arr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{ 
			convertView = mInflater.inflate(R.layout.gridview_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ItemImage);
		// FIT_XY stretches each loaded bitmap to fill the cell and ignores its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loader fills the ImageView after this call returns, from its memory or disc cache
		// when it can.
		imageLoader.displayImage(pics_arr[position], iv, options);

		ImageView spline = (ImageView) convertView.findViewById(R.id.rline);
		ViewGroup.LayoutParams para;
		para = spline.getLayoutParams();
		// A freshly inflated view has not been measured yet, so its measured height is 0 and the
		// density table below is used; a recycled cell copies its measured height instead.
		if(iv.getMeasuredHeight()!= 0){
			para.height = iv.getMeasuredHeight();
		}else{
			DisplayMetrics localDisplayMetrics = context.getApplicationContext()
			.getResources().getDisplayMetrics();
			// Same density buckets as GridViewAdapter, but with 245 where that table uses 230; for
			// example, 300 dpi gives 245 pixels.
			if (localDisplayMetrics.densityDpi <= 240)
			{ // ldpi, mdpi or hdpi
				if (localDisplayMetrics.heightPixels == 1208
						&& localDisplayMetrics.widthPixels == 720
						&& localDisplayMetrics.densityDpi == 240)
				{
					para.height = 245;
				}
				else
				{
					para.height = 172;
				}
			}
			else if (localDisplayMetrics.densityDpi > 240
					&& localDisplayMetrics.densityDpi <= 320)
			{
				para.height = 245;
			}
			else if (localDisplayMetrics.densityDpi > 320)
			{
				para.height = 345;
			}
		}

		
		spline.setLayoutParams(para);
		return convertView;
	}

	@Override
	public int getCount()
	{
		return pics_arr.length == 0 ? 0 : pics_arr.length;
	}

	@Override
	public Object getItem(int position)
	{
		return pics_arr[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

}

/*
 * Shows a fixed array of drawable resource IDs in a grid, one picture per cell, and sets each
 * cell's separator line height from the screen density.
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

public class GridViewAdapter extends BaseAdapter
{
	LayoutInflater mInflater; 

	/**
	 * Never null, because the constructor replaces null with an empty array so that getCount
	 * returns 0.
	 */
	int[] pics_arr;

	Context context;

	public GridViewAdapter(Context context, int[] pics_arr)
	{
		mInflater = LayoutInflater.from(context);
		this.context = context;
		if(pics_arr == null){
			this.pics_arr = new int[0];
		}else{
			this.pics_arr = pics_arr;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{ 
			convertView = mInflater.inflate(R.layout.gridview_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ItemImage);
		// Set as the view's background rather than its image, so the drawable is stretched to the
		// view's bounds.
		iv.setBackgroundResource(this.pics_arr[position]);

		ImageView spline = (ImageView) convertView.findViewById(R.id.rline);
		ViewGroup.LayoutParams para;
		para = spline.getLayoutParams();
		DisplayMetrics localDisplayMetrics = context.getApplicationContext()
				.getResources().getDisplayMetrics();
		// Separator height in pixels by density: up to 240 dpi it is 172, except for exactly 720
		// by 1208 pixels at 240 dpi, which gets 230; 241 to 320 dpi gets 230; above 320 dpi gets
		// 345. For example, 320 dpi gives 230.
		if (localDisplayMetrics.densityDpi <= 240)
		{ // ldpi, mdpi or hdpi
			if (localDisplayMetrics.heightPixels == 1208
					&& localDisplayMetrics.widthPixels == 720
					&& localDisplayMetrics.densityDpi == 240)
			{
				para.height = 230;
			}
			else
			{
				para.height = 172;
			}
		}
		else if (localDisplayMetrics.densityDpi > 240
				&& localDisplayMetrics.densityDpi <= 320)
		{
			para.height = 230;
		}
		else if (localDisplayMetrics.densityDpi > 320)
		{
			para.height = 345;
		}
		spline.setLayoutParams(para);
		return convertView;
	}

	@Override
	public int getCount()
	{
		// Both branches return the array length.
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

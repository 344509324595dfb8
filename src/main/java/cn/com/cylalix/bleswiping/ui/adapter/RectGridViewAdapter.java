/*
 * Fills a grid with one rectangle_item cell per drawable resource ID in the given array, setting
 * each ID as the background of that cell's image. Each bind also sizes a separator line to the
 * image's height. While the image has not yet been measured, it falls back to fixed pixel heights
 * chosen by screen density.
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

public class RectGridViewAdapter extends BaseAdapter {
	 LayoutInflater mInflater;
	 int[] pics_arr;
	 Context context;

	public RectGridViewAdapter(Context context,int[] pics_arr) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		if(null == pics_arr) {
			this.pics_arr = new int[]{};
		} else {
			this.pics_arr = pics_arr;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.rectangle_item, null);
		}
		ImageView img_picture = (ImageView) convertView.findViewById(R.id.ItemImage);
		img_picture.setBackgroundResource(pics_arr[position]);
		//加线
		ImageView spline = (ImageView)convertView.findViewById(R.id.rline);
		ViewGroup.LayoutParams para;
		para = spline.getLayoutParams();
		// Once measured, the line copies the image height; on the first pass the measured height
		// is still 0, so the branch below picks a value.
		if(img_picture.getMeasuredHeight()!=0)
		{
			para.height = img_picture.getMeasuredHeight();
		}
		else
		{
			//控制线的高度
			DisplayMetrics localDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			// Density up to 240 gives 124 pixels, except a 720x1208 screen at exactly 240, which
			// gets 172; above 240 up to 320 gives 172; above 320 gives 248.
			if(localDisplayMetrics.densityDpi<=240)
			{
				if(localDisplayMetrics.heightPixels == 1208
						&&localDisplayMetrics.widthPixels ==720
						&&localDisplayMetrics.densityDpi==240)
				{
						para.height = 172;
				}
				else
				{
						para.height = 124;
				}		
			}
			else if(localDisplayMetrics.densityDpi>240&&localDisplayMetrics.densityDpi<=320)
			{
				para.height = 172;
			}
			else if(localDisplayMetrics.densityDpi>320)
			{
				para.height = 248;
			}

		}
		spline.setLayoutParams(para);
		return convertView;
	}

	@Override
	public int getCount() {
		return pics_arr.length==0?0:pics_arr.length;
	}

	@Override
	public Object getItem(int position) {
		return pics_arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

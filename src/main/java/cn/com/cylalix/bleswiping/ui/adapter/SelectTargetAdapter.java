/*
 * Fills a list of step targets with one row per string in the array, shown with "步" after the
 * number. Only the row whose position equals the static select_position shows the check image. The
 * screen moves the check by changing select_position and calling notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * Rows of step targets; the row at select_position carries the check mark.
 */
public class SelectTargetAdapter extends BaseAdapter {
	/**
	 * The chosen row, set by the screen before notifyDataSetChanged; -1 = none.
	 */
	public static int select_position = -1;
	/**
	 * Kept by reference, so the number of rows always equals the array's length at the time of
	 * each call.
	 */
	private String[] targets;
	private LayoutInflater mInflater;

	public SelectTargetAdapter(Context c, String[] targets) {
		mInflater = LayoutInflater.from(c);
		this.targets = targets;
	}

	@Override
	public int getCount() {
		return targets.length;
	}

	@Override
	public Object getItem(int position) {
		return targets[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view to reuse; otherwise the holder
		// stored in the tag is read back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_target_item, parent, false);
			holder = new ViewHolder();
			holder.tv_target = (TextView) convertView.findViewById(R.id.tv_target);
			holder.iv_target_check = (ImageView) convertView.findViewById(R.id.iv_target_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, the target "8000" is shown as "8000步".
		holder.tv_target.setText(targets[position] + "步");
		// Both states are set on every bind, so a recycled row never keeps a stale check.
		// INVISIBLE keeps the image's space, so the text does not shift when the check moves.
		holder.iv_target_check.setVisibility(position == select_position ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_target;
		ImageView iv_target_check;
	}
}

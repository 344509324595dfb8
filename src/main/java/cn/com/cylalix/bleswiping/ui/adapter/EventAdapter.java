/*
 * Lists EventEntity items, each row showing a picture loaded by ImageLoaderUtil, a theme and a
 * description. The adapter starts empty. It changes only when setData hands it a new list, which
 * it copies before asking the list view to redraw.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.EventEntity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {
	private static final String TAG = "EventAdapter";
	/**
	 * Starts as an empty list so getCount returns 0 before setData is first called.
	 */
	private ArrayList<EventEntity> list = null;
	private LayoutInflater mInflater;
	
	private Context context;

	public EventAdapter(Context c) {
		context = c;
		mInflater = LayoutInflater.from(context);

		list = new ArrayList<EventEntity>();

	}

	/**
	 * A null argument is ignored and the current rows stay. Otherwise a shallow copy is kept, so
	 * later changes to the caller's list do not reach the adapter until setData is called again.
	 */
	public void setData(ArrayList<EventEntity> list) {
		if (list != null) {
			this.list = (ArrayList<EventEntity>) list.clone();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A reused view without a ViewHolder tag is treated like a missing view, and a fresh row
		// is inflated.
		if (convertView == null || convertView.getTag() == null) {

			convertView = mInflater.inflate(R.layout.event_item, null);

			holder = new ViewHolder();

			holder.layout_event = (LinearLayout) convertView
					.findViewById(R.id.layout_event);

			holder.iv_event_pic = (ImageView) convertView
					.findViewById(R.id.iv_event_pic);

			holder.tv_event_theme = (TextView) convertView
					.findViewById(R.id.tv_event_theme);

			holder.tv_event_description = (TextView) convertView
					.findViewById(R.id.tv_event_description);

			// This tag holds the position the row was inflated for and is not updated when the row
			// is later reused.
			holder.layout_event.setTag(position);// 给每个item中的layout局布设置一个tag为position
			convertView.setTag(holder);// 给每个item布局convertView设置一个Tag为holder

		} else {
			holder = (ViewHolder) convertView.getTag();// 重新获取Tag，得到这个view的Tag

		}

		EventEntity m_data = list.get(position);
		// An empty or null field clears what a reused row showed before.
		if (m_data != null) {
			// Only a non-empty picture string is handed to ImageLoaderUtil, which fills the
			// ImageView itself.
			if (m_data.getPicture() != null && !m_data.getPicture().equals("")) {
				ImageLoaderUtil.getPic(m_data.getPicture(), holder.iv_event_pic);
			} else {
				holder.iv_event_pic.setImageDrawable(null);
			}

			if (m_data.getTheme() != null && !m_data.getTheme().equals("")) {
				holder.tv_event_theme.setText(m_data.getTheme());
				
			} else {
				holder.tv_event_theme.setText("");
			}

			if (m_data.getDescription() != null
					&& !m_data.getDescription().equals("")) {
				holder.tv_event_description.setText(m_data.getDescription());
			} else {
				holder.tv_event_description.setText("");
			}

		}

		return convertView;
	}

	public class ViewHolder {

		LinearLayout layout_event;
		ImageView iv_event_pic;
		TextView tv_event_theme;
		TextView tv_event_description;
	}
}

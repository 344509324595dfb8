/*
 * Backs a list view with LifeEntity rows, each showing a picture and a name inflated from the
 * life_item layout. setData swaps in a shallow copy of the caller's list and notifies the view,
 * and getView then reads from that copy, reusing recycled rows through a ViewHolder stored in the
 * row's tag.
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

import cn.com.cylalix.bleswiping.ui.entity.LifeEntity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;

public class LifeAdapter extends BaseAdapter {
	private static final String TAG = "LifeAdapter";
	private ArrayList<LifeEntity> list = null;
	private LayoutInflater mInflater;
	private Context context;

	public LifeAdapter(Context c) {
		this.context = c;
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<LifeEntity>();
	}

	/**
	 * A null argument is ignored and the current rows stay; otherwise the clone means later edits
	 * to the caller's list are not shown until setData is called again.
	 */
	public void setData(ArrayList<LifeEntity> list) {
		if (list != null) {
			this.list = (ArrayList<LifeEntity>) list.clone();
			notifyDataSetChanged();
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
		ViewHolder holder; // 声明holder对象
		// Only a new row is inflated and has its child views looked up; a recycled row gets them
		// back from its tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.life_item, null);
			holder = new ViewHolder();
			holder.layout_life = (LinearLayout) convertView.findViewById(R.id.layout_life);
			holder.iv_life_pic = (ImageView) convertView.findViewById(R.id.iv_life_pic);
			holder.tv_life_name = (TextView) convertView.findViewById(R.id.tv_life_name);
			holder.layout_life.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LifeEntity m_data = list.get(position);
		if (m_data != null) {
			// An empty or null picture or name leaves that child untouched, so a recycled row
			// keeps whatever the earlier item put there.
			if (m_data.getPicture() != null && !m_data.getPicture().equals("")) {
				ImageLoaderUtil.getPic(m_data.getPicture(), holder.iv_life_pic);
			}
			if (m_data.getName() != null && !m_data.getName().equals("")) {
				holder.tv_life_name.setText(m_data.getName());
			}
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout layout_life;// 整个LinearLayout
		ImageView iv_life_pic;
		TextView tv_life_name;
	}

}

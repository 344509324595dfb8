package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.AdEntity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.List;

/**
 * Rows of the ad market: each ad's picture and title. The list is the screen's own, kept by
 * reference: the screen refills it and calls notifyDataSetChanged.
 */
public class AdMarketAdapter extends BaseAdapter {
	private List<AdEntity> list;
	private LayoutInflater mInflater;

	public AdMarketAdapter(Context c, List<AdEntity> list) {
		mInflater = LayoutInflater.from(c);
		this.list = list;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ad_market_item, parent, false);
			holder = new ViewHolder();
			holder.iv_ad_pic = (ImageView) convertView.findViewById(R.id.iv_ad_pic);
			holder.tv_ad_title = (TextView) convertView.findViewById(R.id.tv_ad_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdEntity m_data = list.get(position);
		// a reused row must not keep the previous ad's picture or title
		holder.iv_ad_pic.setImageDrawable(null);
		if (m_data.getPicture() != null && !m_data.getPicture().equals("")) {
			ImageLoaderUtil.getPic(m_data.getPicture(), holder.iv_ad_pic);
		}
		holder.tv_ad_title.setText(m_data.getTitle() == null ? "" : m_data.getTitle());
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_ad_pic;
		TextView tv_ad_title;
	}
}

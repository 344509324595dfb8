/*
 * Lists HealthEntity readings, each row showing an icon resource, the value followed by its unit,
 * and a remark. The list is held by reference and replaced through setData. setData does not
 * notify the list view, so callers must refresh it themselves.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.HealthEntity;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.List;

public class HealthAdapter extends BaseAdapter
{
	private LayoutInflater m_inflater = null;
	/**
	 * Must not be null, because getCount calls size on it directly.
	 */
	private List<HealthEntity> m_lstHealth = null;
	
	public HealthAdapter(Context context, List<HealthEntity> lstHealth)
	{
		m_inflater = LayoutInflater.from(context);
		m_lstHealth = lstHealth;
	}
	
	public void setData(List<HealthEntity> lstHealth)
	{
		m_lstHealth = lstHealth;
	}

	@Override
	public int getCount() { return m_lstHealth.size(); }

	@Override
	public Object getItem(int position) {return m_lstHealth.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its three views are cached in a ViewHolder tag only when there
		// is no view to reuse.
		if (convertView == null)
		{
			convertView = m_inflater.inflate(R.layout.adapter_health, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_health_icon);
			holder.tvData = (TextView)convertView.findViewById(R.id.tv_health_data);
			holder.tvRemark = (TextView)convertView.findViewById(R.id.tv_health_remark);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// getRes_id must return a valid drawable resource ID for setImageResource.
		holder.ivIcon.setImageResource(m_lstHealth.get(position).getRes_id());
		// The value and unit are joined with two spaces; for example, data 72 and unit "kg" give
		// "72  kg".
		holder.tvData.setText(m_lstHealth.get(position).getData()+"  "+
				m_lstHealth.get(position).getUnit());
		holder.tvRemark.setText(m_lstHealth.get(position).getRemark());
		return convertView;
	}
	
	public class ViewHolder
	{
		ImageView ivIcon;
		TextView tvData;
		TextView tvRemark;
	}

}

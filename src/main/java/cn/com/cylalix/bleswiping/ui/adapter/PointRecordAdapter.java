/*
 * Shows PointRecordEntity entries in a list view, each bound into a recycled litem_point_record
 * row as name, points and date text. A null list at construction is stored as an empty list, and
 * getItemId is simply the row position.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.PointRecordEntity;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.List;

public class PointRecordAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The caller's list is kept by reference, so later changes to it appear once the adapter is
	 * told to refresh.
	 */
	private List<PointRecordEntity> pointRecordEntities;// 数据源

	public PointRecordAdapter(Context context, List<PointRecordEntity> pointRecordEntities)
	{
		this.context = context;
		if (pointRecordEntities == null)
		{
			this.pointRecordEntities = new ArrayList<PointRecordEntity>();
		}
		else
		{
			this.pointRecordEntities = pointRecordEntities;
		}
	}

	@Override
	public int getCount()
	{
		return pointRecordEntities.size();
	}

	@Override
	public PointRecordEntity getItem(int position)
	{
		return pointRecordEntities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		// A fresh row is inflated and its three TextViews are cached in a ViewHolder tag; a
		// recycled row reuses that tag, and every field is overwritten below so no old values
		// remain.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.litem_point_record, null);
			vh = new ViewHolder();
			vh.nameTv = (TextView)convertView.findViewById(R.id.name);
			vh.pointsTv = (TextView)convertView.findViewById(R.id.points);
			vh.dateTv = (TextView)convertView.findViewById(R.id.date);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();
		}
		PointRecordEntity pointRecordEntity = getItem(position);
		vh.nameTv.setText(pointRecordEntity.getName());
		vh.pointsTv.setText(pointRecordEntity.getPoints());
		vh.dateTv.setText(pointRecordEntity.getDate());
		return convertView;
	}

	class ViewHolder
	{
		TextView nameTv;
		TextView pointsTv;
		TextView dateTv;
	}

}

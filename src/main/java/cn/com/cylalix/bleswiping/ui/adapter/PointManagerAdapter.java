/*
 * Binds a list of PointRecordEntity rows to an Android list view, one inflated litem_point_manager
 * row per entry showing name, date and points. Rows are recycled through the convertView argument,
 * with a ViewHolder stored as the view tag so the view lookups run once per inflated row. The
 * colour and format of the points text depend on whether the entry's type is null.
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

public class PointManagerAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Never null: the constructor and the setter swap a null argument for an empty list, so
	 * getCount returns 0 instead of throwing.
	 */
	private List<PointRecordEntity> pointRecordEntities;// 数据源

	public PointManagerAdapter(Context context, List<PointRecordEntity> pointRecordEntities)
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

	/**
	 * Only replaces the backing list; the caller must call notifyDataSetChanged afterwards for the
	 * list view to redraw.
	 */
	public void setPointRecordEntities(List<PointRecordEntity> pointRecordEntities)
	{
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
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.litem_point_manager, null);
			vh = new ViewHolder();
			vh.nameTv = (TextView)convertView.findViewById(R.id.name);
			vh.timeTv = (TextView)convertView.findViewById(R.id.time);
			vh.pointTv = (TextView)convertView.findViewById(R.id.point);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder)convertView.getTag();
		}
		PointRecordEntity pointRecordEntity = getItem(position);
		vh.nameTv.setText(pointRecordEntity.getName());
		vh.timeTv.setText(pointRecordEntity.getDate());
		// A non-null type shows the points in orange as given; a null type shows them in red as a
		// deduction, e.g. points "20" becomes "-20积分".
		if (pointRecordEntity.getType() != null)
		{
			vh.pointTv.setTextColor(context.getResources().getColor(R.color.orange));
			vh.pointTv.setText(pointRecordEntity.getPoints());
		}
		else
		{
			vh.pointTv.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.red_one));
			vh.pointTv.setText("-" + pointRecordEntity.getPoints() + "积分");
		}
		
		return convertView;
	}

	class ViewHolder
	{
		TextView nameTv;
		TextView timeTv;
		TextView pointTv;
	}

}

/*
 * Shows TransEntity transactions in a list view, one reccondetail_item row each, split into
 * recharges and consumptions. Each bind looks up the row's views again, stores them in adapter
 * fields, then fills in the icon, date, label and a signed amount. Type "2" is treated as a
 * recharge and any other type as a consumption.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.TransEntity;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecondPayAdapter extends BaseAdapter {
	
	    private LayoutInflater mInflater;
	    private int mRowLayout;
	    private Context context;
	    /**
	     * Shared across rows and overwritten on each getView, so they hold only the views of the
	     * row bound last.
	     */
	    private TextView pay_date_view,pay_amount_view,type_view;
	    private ImageView pic_view;
		private int positionParent;
		List<Map<String, TransEntity>> dataDetails = null;
		private ArrayList<TransEntity> mlist = new ArrayList<TransEntity>();
		public RecondPayAdapter(Context context, ArrayList<TransEntity> list,
				int rowLayout)
		{
			mRowLayout = rowLayout;
			mInflater = LayoutInflater.from(context);
			// The caller's list is used as given, replacing the empty default.
			mlist = list;
		}
		
		@Override
		public int getCount() 
		{
			return mlist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.reccondetail_item, null);
				
			}
			if(mlist!=null)
			{
				pic_view = (ImageView) convertView.findViewById(R.id.pic);
				pay_date_view = (TextView) convertView.findViewById(R.id.pay_date);
				type_view = (TextView) convertView.findViewById(R.id.pay_type);
				pay_amount_view = (TextView) convertView.findViewById(R.id.pay_amount);
				TransEntity data = mlist.get(position);
				if(data.getType().equals("2")){    //2表示为充值
					pic_view.setImageResource(R.drawable.cz);
					pay_date_view.setText(data.getDate());
					type_view.setText("充值");
					pay_amount_view.setText("+"+data.getMoney()+"元");
					pay_amount_view.setTextColor(Color.parseColor("#8ABF4F"));
				}else{
					pic_view.setImageResource(R.drawable.dt);
					pay_date_view.setText(data.getDate());
					type_view.setText("消费");
					pay_amount_view.setText("-"+data.getMoney()+"元");
					pay_amount_view.setTextColor(pay_amount_view.getResources().getColor(R.color.text_black));
				}
				
			}
			return convertView;
		}

}

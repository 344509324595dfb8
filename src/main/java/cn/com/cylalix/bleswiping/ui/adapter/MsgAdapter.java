/*
 * Shows PushMessage entries in a list, each row inflated from activity_msg_item with a
 * description, time, summary and an icon chosen by the description text. The adapter keeps the
 * caller's list itself rather than a copy, so edits made to it appear once the caller calls
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Context context;
	private List<PushMessage> datas;

	public MsgAdapter(Context context, List<PushMessage> objects) {
		super();
		this.context = context;
		this.datas = objects;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushMessage pushMsg = datas.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_msg_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_msg = (ImageView) convertView
					.findViewById(R.id.iv_msg);
			viewHolder.msg_desc = (TextView) convertView
					.findViewById(R.id.msg_desc);
			viewHolder.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			viewHolder.msg_summary = (TextView) convertView
					.findViewById(R.id.msg_summary);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.msg_desc.setText(pushMsg.getDesc());
		viewHolder.msg_time.setText(pushMsg.getTime());
		viewHolder.msg_summary.setText(pushMsg.getSummary());
		// The icon follows the exact description: logistics info, transaction reminder and version
		// info each get their own drawable, and any other text hides the icon. Each branch sets
		// visibility explicitly because a recycled row may still be GONE from a previous message.
		if (pushMsg.getDesc().equals("物流信息")) {
			viewHolder.iv_msg.setVisibility(View.VISIBLE);
			viewHolder.iv_msg.setImageResource(R.drawable.wuliu);
		} else if (pushMsg.getDesc().equals("交易提醒")) {
			viewHolder.iv_msg.setVisibility(View.VISIBLE);
			viewHolder.iv_msg.setImageResource(R.drawable.jiaoyi);
		} else if (pushMsg.getDesc().equals("版本信息")) {
			viewHolder.iv_msg.setVisibility(View.VISIBLE);
			viewHolder.iv_msg.setImageResource(R.drawable.banben);
		} else {
			viewHolder.iv_msg.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_msg;
		TextView msg_desc;
		TextView msg_summary;
		TextView msg_time;
	}
}

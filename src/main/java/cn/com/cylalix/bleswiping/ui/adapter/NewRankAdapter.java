/*
 * Renders a ranking list of RankEntity rows with rank number, avatar, user name and step count,
 * giving ranks 1 to 3 their own badge and a larger avatar. setData stores a shallow copy of the
 * given list but sends no change notification, so the caller must call notifyDataSetChanged for
 * the list to redraw. getView reuses row views through a ViewHolder kept in the tag.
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

import cn.com.cylalix.bleswiping.ui.entity.RankEntity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;

import java.util.ArrayList;

public class NewRankAdapter extends BaseAdapter{

	private Context context;
	private int mRowLayout;
	private LayoutInflater mInflater;
	private ArrayList<RankEntity> mList = null;

	public NewRankAdapter(Context context) {
		this.context=context;
		this.mInflater = LayoutInflater.from(context);
		mList = new ArrayList<RankEntity>();
	}
	
	/**
	 * A null list is ignored and the previous rows stay.
	 */
	public void setData(ArrayList<RankEntity> list) {
		if (list != null) {
			this.mList = (ArrayList<RankEntity>) list.clone();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_rank_item, null);
			holder = new ViewHolder();
			holder.rank_num = (TextView) convertView.findViewById(R.id.rank_num);
			holder.rank_image = (ImageView) convertView.findViewById(R.id.rank_image);
			holder.rank_name = (TextView) convertView.findViewById(R.id.rank_name);
			holder.rank_step = (TextView) convertView.findViewById(R.id.rank_step);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar's existing layout params are edited in place and applied back after the
		// branch, so every rank sets both width and height.
		ViewGroup.LayoutParams para; 
        para = holder.rank_image.getLayoutParams(); 
		RankEntity m_data = mList.get(position);
		holder.rank_num.setText(m_data.getRankNumber()+"");
		// Every branch sets size, background, padding and text size, so a recycled row never keeps
		// a previous rank's style. For rank 2 the avatar becomes 50 by 50 dp, and the number sits
		// on the top2 badge with 13 dp top padding and text size 13. A rank of 4 or more gets a 40
		// dp avatar, no background and no padding.
		if(m_data.getRankNumber()==1){
			para.height = Utils.dp2px(context, 55); 
			para.width = Utils.dp2px(context, 55); 
			holder.rank_num.setBackgroundResource(R.drawable.top1);
			holder.rank_num.setPadding(0, Utils.dp2px(context, 15), 0, 0);
			holder.rank_num.setTextSize(16);
		}else if(m_data.getRankNumber()==2){
			para.height = Utils.dp2px(context, 50); 
			para.width = Utils.dp2px(context, 50); 
			holder.rank_num.setBackgroundResource(R.drawable.top2);
			holder.rank_num.setPadding(0, Utils.dp2px(context, 13), 0, 0);
			holder.rank_num.setTextSize(13);
		}else if(m_data.getRankNumber()==3){
			para.height = Utils.dp2px(context, 45); 
			para.width = Utils.dp2px(context, 45); 
			holder.rank_num.setBackgroundResource(R.drawable.top3);
			holder.rank_num.setPadding(0, Utils.dp2px(context, 13), 0, 0);
			holder.rank_num.setTextSize(13);
		}else{
			para.height = Utils.dp2px(context, 40); 
			para.width = Utils.dp2px(context, 40); 
			holder.rank_num.setBackground(null);
			holder.rank_num.setPadding(0, 0, 0, 0);
			holder.rank_num.setTextSize(16);
		}
		holder.rank_image.setLayoutParams(para);
		// Ranks below 4, zero and negatives included, take the first step colour, while the badge
		// branch above styles only 1, 2 and 3.
		if(m_data.getRankNumber()<4){
			holder.rank_step.setTextColor(Color.parseColor("#FF7F00"));
		}else{
			holder.rank_step.setTextColor(Color.parseColor("#41a3ff"));
		}
		holder.rank_name.setText(m_data.getUserName());
		ImageLoaderUtil.getPic(m_data.getPicture(), holder.rank_image);
		holder.rank_step.setText(m_data.getStepNumber()+"");
		return convertView;
	}
	
	 public class ViewHolder{
		 TextView rank_num;
		 ImageView  rank_image;
		 TextView rank_name;
		 TextView rank_step;
	}

	
}

/*
 * Lists recharge orders, turning each OrderEntity's state code into a status label and deciding
 * which of the pay, continue-recharge and cancel buttons show. setData replaces the rows with a
 * shallow copy and notifies the view, and the click handlers hand the chosen order and an action
 * code to the listener set by addAdapterListener. Handlers look the order up at click time by the
 * position stored in the button's tag, reading from whichever list is current then. State codes
 * are compared as strings from "0" to "11".
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.OrderEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.AdapterListener;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private static final String TAG = "OrderAdapter";
	/**
	 * setData replaces this list rather than editing it; getView and every click handler read from
	 * it.
	 */
	private ArrayList<OrderEntity> list = null;
	private LayoutInflater mInflater;
	private Context context;
	private int mRowLayout;
	private AdapterListener listener;

	public OrderAdapter(Context c) {
		this.context = c;
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<OrderEntity>();
	}

	/**
	 * A null argument is ignored and the old rows remain shown.
	 */
	public void setData(ArrayList<OrderEntity> list) {
		if (list != null) {
			this.list = (ArrayList<OrderEntity>) list.clone();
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
		// The stored user is read from shared preferences on every getView call, before the row is
		// bound.
		SharePreferencesUtil mgSharePre=new SharePreferencesUtil(context);
		UserEntity mUserEntity=(UserEntity)mgSharePre.getSharePreferences(UserEntity.class);
		String mUserName=mUserEntity.getUserName();
		String mToken=mUserEntity.getToken();
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_item, null);
			holder = new ViewHolder();
			holder.card_name = (TextView) convertView
					.findViewById(R.id.order_cityname);
			holder.order_state = (TextView) convertView
					.findViewById(R.id.order_state);
			holder.order_money = (TextView) convertView
					.findViewById(R.id.order_money);
			holder.order_time = (TextView) convertView
					.findViewById(R.id.order_time);
			holder.order_No = (TextView) convertView
					.findViewById(R.id.order_No);
			holder.order_nextstep = (Button) convertView
					.findViewById(R.id.order_nextstep);
			holder.order_cancle = (Button) convertView
					.findViewById(R.id.order_cancle);
			holder.layout_btn=(LinearLayout)convertView.findViewById(R.id.layout_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity m_data = list.get(position);
		// State "0" is the only one that shows the cancel button; the buttons and bar are made
		// visible here because a recycled row may have had them hidden.
		if("0".equals(m_data.getState())){
			holder.order_state.setText("待支付");
			holder.order_nextstep.setText("支付");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			// The position goes into the tag on every bind, so a recycled button reports the row
			// it now shows rather than the one it was first created for.
			holder.order_nextstep.setTag(position);
			holder.order_nextstep.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                	// addAdapterListener must have been called before a click. The pay button
                	// sends PAY_AGAIN and every continue-recharge button sends RECHARGE_AGAIN.
                	listener.sendToDoNext(mOrderInfo, AdapterListener.PAY_AGAIN);
                }  
            });
			holder.order_cancle.setVisibility(View.VISIBLE);
			holder.order_cancle.setTag(position);
			holder.order_cancle.setText("取消订单");
			holder.order_cancle.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                }  
            });
			holder.layout_btn.setVisibility(View.VISIBLE);
		}else if("1".equals(m_data.getState())){
			// States "1", "4", "5", "6", "7", "9" and "11" only set a label and hide both buttons
			// and the bar. A state matching none of the branches, null included, changes neither
			// label nor buttons, so the row keeps what the recycled view last showed.
			holder.order_state.setText("支付中");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("2".equals(m_data.getState())){
			// Paid orders offer continue recharge; the handler first resets the tryTime preference
			// to "0", then passes the order with RECHARGE_AGAIN.
			holder.order_state.setText("已支付");
			holder.order_nextstep.setText("继续充值");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			holder.order_nextstep.setTag(position);
			holder.order_nextstep.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	SharedPreferencesTools.setPreferenceValue(context, "tryTime", "0");
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                	// Disabling the button blocks repeated taps on this row; the next bind
                	// re-enables it, since setOnClickListener makes a view clickable again.
                	v.setClickable(false);
                	listener.sendToDoNext(mOrderInfo, AdapterListener.RECHARGE_AGAIN);
                }  
            });
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.VISIBLE);
		}else if("3".equals(m_data.getState())){
			// States "3" and "10" both show the awaiting-recharge label and the same
			// continue-recharge handler that resets tryTime before sending RECHARGE_AGAIN, but
			// unlike state "2" they leave the button clickable after a tap.
			holder.order_state.setText("待充值");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			holder.order_nextstep.setText("继续充值");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			holder.order_nextstep.setTag(position);
			holder.order_nextstep.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	SharedPreferencesTools.setPreferenceValue(context, "tryTime", "0");
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                	listener.sendToDoNext(mOrderInfo, AdapterListener.RECHARGE_AGAIN);
                }  
            });
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.VISIBLE);
		}else if("4".equals(m_data.getState())){
			holder.order_state.setText("已完成");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("5".equals(m_data.getState())){
			holder.order_state.setText("充值失败");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("6".equals(m_data.getState())){
			holder.order_state.setText("退款中");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("7".equals(m_data.getState())){
			holder.order_state.setText("退款成功");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("8".equals(m_data.getState())){
			// A failed refund still offers continue recharge, with the same handler as states "3"
			// and "10".
			holder.order_state.setText("退款失败");
			holder.order_nextstep.setText("继续充值");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			holder.order_nextstep.setTag(position);
			holder.order_nextstep.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	SharedPreferencesTools.setPreferenceValue(context, "tryTime", "0");
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                	listener.sendToDoNext(mOrderInfo, AdapterListener.RECHARGE_AGAIN);
                }  
            });
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.VISIBLE);
		}else if("9".equals(m_data.getState())){
			holder.order_state.setText("订单关闭");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}else if("10".equals(m_data.getState())){
			holder.order_state.setText("待充值");
			holder.order_nextstep.setText("继续充值");
			holder.order_nextstep.setVisibility(View.VISIBLE);
			holder.order_nextstep.setTag(position);
			holder.order_nextstep.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	SharedPreferencesTools.setPreferenceValue(context, "tryTime", "0");
                	OrderEntity mOrderInfo=list.get(Integer.valueOf(v.getTag().toString()));
                	listener.sendToDoNext(mOrderInfo, AdapterListener.RECHARGE_AGAIN);
                }  
            });
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.VISIBLE);
		}else if("11".equals(m_data.getState())){
			holder.order_state.setText("写卡失败");
			holder.order_nextstep.setVisibility(View.GONE);
			holder.order_cancle.setVisibility(View.GONE);
			holder.layout_btn.setVisibility(View.GONE);
		}
		// These four lines run for every state, unmatched ones included, so card name, amount,
		// creation time and order code always reflect the current order.
		holder.card_name.setText("充值对象："+m_data.getCardName());
		holder.order_money.setText("充值金额："+m_data.getTransAmt()+"元");
		holder.order_time.setText("充值时间："+ConvertUtil.dateToString(m_data.getCreateTime(), 2));
		holder.order_No.setText("订单号："+m_data.getOrderCode());
		return convertView;
	}

	 public class ViewHolder{
		 LinearLayout layout_btn;
		 TextView card_name;
		 TextView order_money;
		 TextView order_No;
		 TextView order_time;
		 TextView  order_state;
		 Button order_nextstep;
		 Button order_cancle;
	}
	 /**
	  * Only one listener is kept; a later call replaces it for all rows, including handlers
	  * already attached, because they read the field at click time.
	  */
	 public void addAdapterListener(AdapterListener listener) {
			this.listener = listener;
	 }
	/**
	 * Only getCityCode writes this field, and it keeps its last value when a name has no match.
	 */
	private String mcityid;

	/**
	 * Maps a card display name to a four-character code in mcityid by exact string match. An
	 * unmatched name leaves mcityid as before, and a null name throws NullPointerException from
	 * the switch on a String.
	 */
	private void getCityCode(String strcityname) {
		switch (strcityname) {
		case "武汉通":
			mcityid = "0027";
			break;
		case "厦门易通卡":
			mcityid = "3610";
			break;
		case "长沙公交":
			mcityid = "4100";
			break;
		case "沈阳盛京通":
			mcityid = "1100";
			break;
		case "金陵通":
			mcityid = "2100";
			break;
		case "温岭市民卡":
			mcityid = "3175";
			break;
		case "徐州市民卡":
			mcityid = "2210";
			break;
		case "成都天府通":
			mcityid = "6100";
			break;
		case "合肥通":
			mcityid = "2300";
			break;
		case "清远市民卡":
			mcityid = "5500";
			break;
		case "洪城一卡通":
			mcityid = "3300";
			break;
		default:
			break;
		}

	}
}

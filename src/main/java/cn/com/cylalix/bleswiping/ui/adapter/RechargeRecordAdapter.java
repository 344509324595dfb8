/*
 * Lists recharge orders of type BusinessOrder, binding each into a recycled item_recharge row with
 * the card number, amount, status text, formatted trade time and order number. The owning
 * TransactionRecordActivity supplies the card number field and handles the row's action button:
 * depending on the order status, the button calls back rechargeAgain or getInvoices on that
 * activity, or is hidden. The list may be swapped through setList, after which the caller must
 * refresh the adapter.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.cylalix.bleswiping.ui.activity.TransactionRecordActivity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.chars.CommonMethods;
import com.androidcat.utilities.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter
{
	/**
	 * Typed as the concrete activity rather than Context because getView reads its sCardID field
	 * and calls its rechargeAgain and getInvoices methods.
	 */
	private TransactionRecordActivity context;
	private List<BusinessOrder> list;// 数据源
	public RechargeRecordAdapter(TransactionRecordActivity context,
			List<BusinessOrder> list)
	{
		this.context = context;
		if(list == null) {
			this.list = new ArrayList<BusinessOrder>();
		} else {
			this.list = list;
		}
	}
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 rather than throwing.
	 */
	public void setList(List<BusinessOrder> list)
	{
		if(list == null) {
			this.list = new ArrayList<BusinessOrder>();
		} else {
			this.list = list;
		}
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public BusinessOrder getItem(int position)
	{
		return list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge, null);
			vh = new ViewHolder();
			vh.avataIv = (ImageView) convertView.findViewById(R.id.avatar);
			vh.isCompleteTv = (TextView) convertView.findViewById(R.id.isCompleteTv);
			vh.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
			vh.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
			vh.orderTv = (TextView) convertView.findViewById(R.id.orderTv);
			vh.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
			vh.nameTv = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
			
		}
		final BusinessOrder businessOrder = getItem(position);
		Logger.d("businessOrder status:" + businessOrder.getTradeDate());
		ImageLoaderUtil.showAvatar("",vh.avataIv);
		vh.nameTv.setText("卡号:" + context.sCardID);
		// Divided by 100.0 as a double, e.g. an amount of 1250 gives 12.5, then passed through
		// CommonMethods.getDouble2 before display.
		double amount = businessOrder.getAmount() / 100.0;
		amount = CommonMethods.getDouble2(amount);
		vh.moneyTv.setText(amount + "");

		EnumOrderStatus type = businessOrder.getTradeState();

		// Reset to visible on every bind because a recycled row may have had the button hidden by
		// an earlier order's status.
		vh.stateTv.setVisibility(View.VISIBLE);
		// Paid and unsettled orders offer continuing the recharge, successful ones offer an
		// invoice, and every other listed status hides the button.
		if (EnumOrderStatus.hasPaid.equals(type))
		{
			vh.isCompleteTv.setText("已付款");
			vh.stateTv.setText("继续充值");
			// The listener captures this row's order and each bind sets a new one, so a click acts
			// on the order now shown rather than on the row's previous order.
			vh.stateTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					context.rechargeAgain(businessOrder);
				}
			});
		}
		else if (EnumOrderStatus.success.equals(type))
		{
			vh.isCompleteTv.setText("交易成功");
			vh.stateTv.setText("获取发票");
			vh.stateTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					context.getInvoices(businessOrder);
				}
			});
		}
		else if (EnumOrderStatus.failure.equals(type))
		{
			vh.isCompleteTv.setText("交易失败");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.apilyForRefund.equals(type))
		{
			vh.isCompleteTv.setText("申请退款中");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.hasRefunded.equals(type))
		{
			vh.isCompleteTv.setText("已退款");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.refundFailure.equals(type))
		{
			vh.isCompleteTv.setText("退款失败");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.payFailure.equals(type))
		{
			vh.isCompleteTv.setText("付款失败");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.recharging.equals(type))
		{
			vh.isCompleteTv.setText("交通卡充值中");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.dubious.equals(type))
		{
			vh.isCompleteTv.setText("可疑账待处理");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.unsettled.equals(type))
		{
			vh.isCompleteTv.setText("未结算");
			vh.stateTv.setText("继续充值");
			vh.stateTv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					context.rechargeAgain(businessOrder);
				}
			});
		}
		else if (EnumOrderStatus.waitForPay.equals(type))
		{
			vh.isCompleteTv.setText("待支付");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.invalid.equals(type))
		{
			vh.isCompleteTv.setText("订单关闭");
			vh.stateTv.setVisibility(View.GONE);
		}
		else if (EnumOrderStatus.unknown.equals(type))
		{
			vh.isCompleteTv.setText("未知");
			vh.stateTv.setVisibility(View.GONE);
		}
		
		// Trade date and time are concatenated and must give at least 14 characters; a
		// yyyyMMddHHmmss string is split into yyyy-MM-dd HH:mm:ss, and anything shorter makes
		// substring throw.
		String date = businessOrder.getTradeDate() + businessOrder.getTradeTime();
		date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " " + date.substring(8, 10) + ":"
				+ date.substring(10, 12) + ":" + date.substring(12, 14);
		vh.dateTv.setText(date);
		// The order bytes are turned into hex and parsed as a base-16 long, so bytes 0x01 0x00
		// give "0100" and display as 256; a hex value beyond the long range makes parseLong throw.
		vh.orderTv.setText(Long.parseLong((ConvertUtil.bytesToHex(businessOrder.getOrder())), 16) + "");

		return convertView;
	}

	class ViewHolder
	{
		ImageView avataIv;
		TextView isCompleteTv;
		TextView moneyTv;
		TextView dateTv;
		TextView orderTv;
		TextView stateTv;
		TextView nameTv;
	}

}

/*
 * Shows card transaction records as rows with a trade type label, a signed amount, a formatted
 * timestamp, the trade number and the card number. The card number comes from the sCardID field of
 * the owning TransactionRecordActivity, so the adapter only works inside that activity. The record
 * list is replaced through setList, which, like the constructor, turns null into an empty list.
 * Neither of them notifies the list view, so the caller must refresh it.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.cylalix.bleswiping.ui.activity.TransactionRecordActivity;
import cn.com.cylalix.bleswiping.ui.utils.ImageLoaderUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.chars.CommonMethods;

import java.util.ArrayList;
import java.util.List;

public class ExpenseRecordAdapter extends BaseAdapter {

    /**
     * Kept as the concrete activity type so getView can read sCardID; the constructor's cast
     * throws ClassCastException for any other Context.
     */
    private TransactionRecordActivity context;
    private List<CardAppRecord> list;

    public ExpenseRecordAdapter(Context context, List<CardAppRecord> list) {
        this.context = (TransactionRecordActivity) context;
        if (list == null) {
            this.list = new ArrayList<CardAppRecord>();
        } else {
            this.list = list;
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the new rows appear only after a refresh is triggered
     * elsewhere.
     */
    public void setList(List<CardAppRecord> list) {
        if (list == null) {
            this.list = new ArrayList<CardAppRecord>();
        } else {
            this.list = list;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CardAppRecord getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_expense, null);
            vh = new ViewHolder();
            vh.avataIv = (ImageView) convertView.findViewById(R.id.avatar);
            vh.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
            vh.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            vh.nameTv = (TextView) convertView.findViewById(R.id.name);
            vh.typeTv = (TextView) convertView.findViewById(R.id.typeTv);
            vh.orderNoTv = (TextView) convertView.findViewById(R.id.orderNo);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CardAppRecord record = getItem(i);
        // The avatar is always requested with an empty string.
        ImageLoaderUtil.showAvatar("", vh.avataIv);
        vh.nameTv.setText("卡号：" + context.sCardID);
        EnumTradeType type = record.getTradeType();
        // Amounts are stored in hundredths, so the division scales them; for example, 1250 gives
        // 12.5, and CommonMethods.getDouble2 is then applied to that value.
        double amount = record.getAmount() / 100.0;
        amount = CommonMethods.getDouble2(amount);
        // Only recharge and onlineRecharge get a plus sign, and every other listed type gets a
        // minus sign. Since equals is called on type, getTradeType must not return null.
        if (type.equals(EnumTradeType.bus)) {
            vh.typeTv.setText("公交");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.privilege)) {
            vh.typeTv.setText("优惠交易");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.subwayConsumption)) {
            vh.typeTv.setText("轨道交通消费");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.subwayUpdate)) {
            vh.typeTv.setText("轨道交通更新");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.maglev)) {
            vh.typeTv.setText("磁悬浮");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.recharge)) {
            vh.typeTv.setText("充值");
            vh.moneyTv.setText("+" + amount);
        } else if (type.equals(EnumTradeType.ferry)) {
            vh.typeTv.setText("轮渡");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.taxi)) {
            vh.typeTv.setText("出租");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.expressway)) {
            vh.typeTv.setText("高速公路");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.park)) {
            vh.typeTv.setText("停车场");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.gasStation)) {
            vh.typeTv.setText("加油站");
            vh.moneyTv.setText("-" + amount);
        } else if (type.equals(EnumTradeType.onlineRecharge)) {
            vh.typeTv.setText("网上充值");
            vh.moneyTv.setText("+" + amount);
        } else if (type.equals(EnumTradeType.onlineConsumption)) {
            vh.typeTv.setText("网上消费");
            vh.moneyTv.setText("-" + amount);
        }
        // The trade date and time are concatenated and must give at least 14 characters laid out
        // as yyyyMMdd then HHmmss, or the substring calls below throw.
        String date = record.getTradeDate() + record.getTradeTime();
        // Slices the digits into yyyy-MM-dd HH:mm:ss: characters 0 to 3 become the year, 4 to 5
        // the month, and so on up to 12 to 13 for the seconds.
        date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
                + " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14);
        vh.dateTv.setText(date);
        // Prefixing an empty string turns the trade number into a String, so the text overload of
        // setText is used and not a resource-ID lookup.
        vh.orderNoTv.setText("" + record.getTradeNo());
        return convertView;
    }

    class ViewHolder {
        TextView dateTv;
        TextView moneyTv;
        TextView orderNoTv;
        ImageView avataIv;
        TextView nameTv;
        TextView typeTv;
    }


}

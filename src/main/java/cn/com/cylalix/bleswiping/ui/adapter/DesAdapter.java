/*
 * Shows address records in a list, one row per DesInfoEntity, with name, phone, a
 * province/city/area line, a street line and a default marker. Each row's edit button opens
 * DesEditActivity with that record as an extra. Each row's delete button opens a confirmation
 * dialog built by DialogUtils. Confirming deletes nothing here: it posts MSG_DES_DELETE_START with
 * the record ID to the handler passed in, and the handler's owner does the work. Both dialog
 * listeners close the dialog by dismissing the static DialogUtils.loadingDialog and setting it to
 * null.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.activity.DesEditActivity;
import cn.com.cylalix.bleswiping.ui.activity.DesManageActivity;
import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.List;

public class DesAdapter extends BaseAdapter{
    /**
     * Used to inflate rows, start DesEditActivity, build the delete dialog and look up colors.
     */
    private Context context;
    /**
     * Receives the delete request from ConfirListener, which is the only code in this adapter that
     * sends to it.
     */
    private Handler handler;
    /**
     * Held as passed, so getCount and getView read the caller's list directly, and changes to it
     * show once the list view refreshes.
     */
    private List<DesInfoEntity> datas;

    public DesAdapter(Context context, Handler handler , List<DesInfoEntity> objects) {
        super();
        this.context = context;
        this.handler = handler;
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
    public View getView( int position , View convertView , ViewGroup parent ) {
        final ViewHolder viewHolder;
        // Final so the click listeners below can capture the record for this position.
        final DesInfoEntity desInfo = datas.get(position);

        // Rows are recycled, so a new row is inflated and its views are cached in a ViewHolder tag
        // only when there is no view to reuse.
        if ( convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_des_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_des_setDefault = (TextView) convertView.findViewById(R.id.tv_des_setDefault);
            viewHolder.tv_des_name = (TextView) convertView.findViewById(R.id.tv_des_name);
            viewHolder.tv_des_telephone = (TextView) convertView.findViewById(R.id.tv_des_telephone);
            viewHolder.tv_des_union = (TextView) convertView.findViewById(R.id.tv_des_union);
            viewHolder.tv_des_street = (TextView) convertView.findViewById(R.id.tv_des_street);
            viewHolder.tv_des_edit = (TextView) convertView.findViewById(R.id.tv_des_edit);
            viewHolder.tv_des_delete = (TextView) convertView.findViewById(R.id.tv_des_delete);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_des_name.setText(desInfo.getmName());
        viewHolder.tv_des_telephone.setText(desInfo.getmTelephone());
        // Joins the three region fields with single spaces; for example, province P, city C and
        // area A give "P C A".
        viewHolder.tv_des_union.setText(desInfo.getmProvince() + " " +
                desInfo.getmCity() + " " + desInfo.getmArea());
        viewHolder.tv_des_street.setText(desInfo.getmStreet());

        // Both branches are needed because a recycled row may still show the marker of the record
        // it last displayed.
        if(desInfo.getmDefaultFlag()){
            viewHolder.tv_des_setDefault.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_des_setDefault.setVisibility(View.GONE);
        }

        //编辑地址
        viewHolder.tv_des_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,DesEditActivity.class);
                // putExtra accepts the entity as an object extra, so DesInfoEntity is Serializable
                // or Parcelable, and DesEditActivity reads it back under the key "editRecord".
                intent.putExtra("editRecord",desInfo);
                context.startActivity(intent);
            }
        });


        /**
         * 删除地址
         */
        viewHolder.tv_des_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleMsg = "确定删除？";
                String positTx = "确定";
                String negatTx = "取消";
                // ConfirListener gets this row's record so the confirmation carries the right ID,
                // while CancelListener only closes the dialog.
                Dialog showDialog =  DialogUtils.getNoticeDialog(context, titleMsg,
                        positTx, negatTx, new ConfirListener(desInfo), new CancelListener());
                //设置字体颜色
                TextView titleTv = (TextView) showDialog.findViewById(R.id.tv_dialog_msg);
                // The dialog layout must contain tv_dialog_msg, tv_nfc_confirm and tv_nfc_cancel,
                // because each lookup result is used without a null check.
                titleTv.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.black));
                TextView confirmTv = (TextView) showDialog.findViewById(R.id.tv_nfc_confirm);
                confirmTv.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.black));
                TextView cancelTv = (TextView) showDialog.findViewById(R.id.tv_nfc_cancel);
                cancelTv.setTextColor(context.getResources().getColor(com.androidcat.utilities.R.color.black));
                showDialog.show();
            }
        });

        return convertView;
    }

    class ViewHolder{
        TextView tv_des_setDefault;
        TextView tv_des_name;
        TextView tv_des_telephone;
        TextView tv_des_union;
        TextView tv_des_street;
        TextView tv_des_edit;
        TextView tv_des_delete;
    }

    /**
     * Closes the dialog through the static DialogUtils.loadingDialog field and then clears that
     * field, so the field must be set when the button is clicked.
     */
    class CancelListener implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            DialogUtils.loadingDialog.dismiss();
            DialogUtils.loadingDialog = null;
        }
    }

    /**
     * Carries one record from getView to the confirm click. On click, the delete request is posted
     * before the dialog is dismissed and the static reference is cleared.
     */
    class ConfirListener implements  View.OnClickListener{

        private  DesInfoEntity editInfo;

        ConfirListener(DesInfoEntity desInfo){
            this.editInfo = desInfo;
        }

        @Override
        public void onClick(View v) {
            // The handler's owner must handle MSG_DES_DELETE_START and must read obj as the record
            // ID from getmRecordID.
            Message msg = new Message();
            msg.what = DesManageActivity.MSG_DES_DELETE_START;
            msg.obj = editInfo.getmRecordID();
            handler.sendMessage(msg);

            DialogUtils.loadingDialog.dismiss();
            DialogUtils.loadingDialog = null;
        }
    }
}

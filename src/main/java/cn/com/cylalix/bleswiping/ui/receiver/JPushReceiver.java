/*
 * Handles JPush broadcasts for three actions. A registration broadcast stores the registration ID
 * in shared preferences under "JpushRegistrationID". Opening a notification starts
 * MsgManageActivity. A custom message is parsed from JSON into a PushMessage, and addPushMsg then
 * inserts it at PushMessages.CONTENT_URI on a new thread. When the inserted message has operation
 * -1, unread rows for the same tag, cate, type and subid are then deleted, except other operation
 * -1 rows. Because addPushMsg is static, it needs only a Context and a message.
 */
package cn.com.cylalix.bleswiping.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.cylalix.bleswiping.persistence.PushMessages;
import cn.com.cylalix.bleswiping.ui.activity.MsgManageActivity;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.bleswiping.ui.utils.JsonParser;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.jpush.android.api.JPushInterface;

import com.androidcat.utilities.log.Logger;

/**
 * 自己定义的广播接收器用来接收 SDK 的消息
 * 1：判断 ：action 的动作是否为收到自定义消息，如果是则解析并保存到数据库
 */
public class JPushReceiver extends BroadcastReceiver {

    /**
     * Instance field overwritten on every onReceive; the custom-message branch reads
     * intent.getAction() again instead of this value.
     */
    String sAction;
    @Override
    public void onReceive(Context context, Intent intent) {
        sAction = intent.getAction();
        // Only the custom-message branch reads the bundle.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(sAction)) {   // 已经注册了
            String id = JPushInterface.getRegistrationID(context);
            SharedPreferencesTools.setPreferenceValue(context,"JpushRegistrationID",id);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(sAction)) {//打开了消息
            Intent processIntent = new Intent(context,MsgManageActivity.class);
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from it; EXCLUDE_FROM_RECENTS keeps the message screen out of the
            // recents list.
            processIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(processIntent);
        } else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//接收到一个自定义消息
            processCustomMessage(context, bundle);
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Logger.e("收到推送下来的自定义消息:" + message + "\nextras:" + extras);
        // A null result means the message could not be parsed, and nothing is stored.
        PushMessage pushMsg = JsonParser.parsePushedMsg(message);

        if (pushMsg != null) {
            // The insert and the delete run on this thread, off the receiver's main thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    addPushMsg(context, pushMsg);
                }
            }.start();
        }
    }

    public static void addPushMsg(Context context, PushMessage msg) {
        if (msg == null) {
            return;
        }

        // save msg to db
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", msg.getId());
        values.put("tag", msg.getTag());
        values.put("cate", msg.getCate());
        values.put("type", msg.getType());
        values.put("subid", msg.getSubid());
        values.put("operation", msg.getOperation());
        values.put("time", msg.getTime());
        values.put("description", msg.getDesc());
        values.put("summary", msg.getSummary());
        values.put("is_read", msg.isRead());
        cr.insert(PushMessages.CONTENT_URI, values);

        // 删除操作：清除同一条目下其他未读的消息
        if (-1 == msg.getOperation()) {

            String selection = " tag = ? " + " and "
                    + " cate = ? " + " and "
                    + " type = ? " + " and "
                    + " subid = ? " + " and "
                    + " operation != ? " + " and "
                    + " is_read = ? ";


            // The order of these values matches the six placeholders in selection; tag and cate
            // are turned into strings by concatenation.
            String[] selectionArgs = new String[]{"" + msg.getTag(), "" + msg.getCate(), msg.getType(), msg.getSubid(), "-1", "0"};

            ContentValues cv = new ContentValues();
            cv.put("is_read", true);
            int row = cr.delete(PushMessages.CONTENT_URI,
                    selection, selectionArgs);
            // row is the number of rows deleted, 0 when nothing matched.
            Logger.e("addPushMsg", "cr.delete in row:" + row);
        }

    }

}

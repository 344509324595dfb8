/*
 * On the com.whty.receiver.ACTION_TOKEN_ERROR broadcast, shows a dialog saying the user has logged
 * in on another device; both buttons only dismiss it.
 */
package cn.com.cylalix.bleswiping.ui.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;

public class TokenCheckReceiver extends BroadcastReceiver 
{
	/**
	 * Kept in a field so both click listeners can reach the dialog built in the same call; each
	 * new broadcast replaces it.
	 */
	private Dialog exitDialog;

	@Override
    public void onReceive(final Context context, Intent intent) 
	{
		if(intent.getAction().equals("com.whty.receiver.ACTION_TOKEN_ERROR"))
		{
				exitDialog = DialogUtils.getNFCNoticeDialog1(context, "用户已经在其他设备上登录，请重新登录",
						"确定", new View.OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								exitDialog.dismiss();     		
							}
						}, "取消",new View.OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								exitDialog.dismiss();
							}
						});
				
				exitDialog.show();
		}
		    	
    }
}

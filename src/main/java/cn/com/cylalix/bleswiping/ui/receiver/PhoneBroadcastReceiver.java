/*
 * Relays phone call state to the rest of the app. An outgoing call is only logged. On a
 * phone-state change, it loads SettingEntity from shared preferences. Only when its phone setting
 * is 1 does it send a broadcast with action com.whty.phone.ACTION_PHONE_STATE carrying the current
 * call state, limited to this app's package. While the phone is ringing, that broadcast also
 * carries the caller's contact name from the contacts provider, or the raw number when no name is
 * found.
 */
package cn.com.cylalix.bleswiping.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

public class PhoneBroadcastReceiver extends BroadcastReceiver 
{
	private static final String TAG="message";
	/**
	 * Static, so it is shared by every instance of the receiver; only the ringing branch sets it.
	 */
	private static String mIncomingNumber = null;
	@Override
    public void onReceive(Context context, Intent intent) 
	{      
 
    if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
        {                
           String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER); 
           Log.i(TAG, "call OUT:"+phoneNumber);
        }
        else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        {

            // The state sent comes from TelephonyManager.getCallState() rather than from the
            // intent's own state extra.
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
           
            SharePreferencesUtil mgSharePre = new SharePreferencesUtil(context); 
            // Settings are loaded again on each broadcast, so a change to the phone setting
            // applies to the next call-state event.
            SettingEntity entity = (SettingEntity) mgSharePre.getSharePreferences(SettingEntity.class); 
            
            switch (tManager.getCallState()) 
            {           
                case TelephonyManager.CALL_STATE_RINGING: 
                {               
                	if(entity.getPhone_setting()==1)//响铃时
                	{
                		 mIncomingNumber	=  intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER); 
                     	
                		 String sCallIn = getContactNameFromPhoneBook(context, mIncomingNumber);
                		 // An empty name means no contact matched, so the raw number is sent
                		 // instead, for example "10086" rather than a display name.
                		 if(sCallIn.equals(""))
                			 sCallIn = mIncomingNumber;
                         
                         Intent itPhone = new Intent();
	                     itPhone.setAction("com.whty.phone.ACTION_PHONE_STATE");
	                     itPhone.putExtra("state", tManager.getCallState());
	                     itPhone.putExtra("number", sCallIn);
	                     // setPackage limits delivery to receivers inside this app.
	                     itPhone.setPackage(context.getPackageName());
	                     context.sendBroadcast(itPhone);
                	}
                     break; 
                }
                // Covers the idle and off-hook states; this broadcast carries only the state,
                // without a number.
                default: 
                {                  	
                	if(entity.getPhone_setting()==1)//接通或挂断电话时
                	{
	                     Intent itPhone = new Intent();
	                     itPhone.setAction("com.whty.phone.ACTION_PHONE_STATE");
	                     itPhone.putExtra("state", tManager.getCallState());
	                     itPhone.setPackage(context.getPackageName());
	                     context.sendBroadcast(itPhone); 
                	}
                	break; 
                }
            } 
        }    
        
    }
	
	  //根据号码从通讯录中查找联系人姓名，找不到时返回空串
	private String getContactNameFromPhoneBook(Context context, String phoneNum) 
	{       
		// Stays "" when no contact matches or the lookup throws a SecurityException.
		String contactName = "";         
		try 
		{  
		  String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME,                                          ContactsContract.PhoneLookup.NUMBER };        
		  
		  // Uri.encode escapes characters such as '+' or '#' in the number so they survive as one
		  // path segment of the PhoneLookup filter URI.
		  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,                                         Uri.encode(phoneNum));        
		  
		  Cursor pCur = context.getContentResolver().query(uri,projection,                                    null,null,null);        
		  
		  if  ((pCur  !=  null)&& (pCur.getCount()> 0)) 
		  { 
		       // Only the first matching contact's display name is used.
		       if  (pCur.moveToFirst()) 
		      {            
		           contactName = pCur.getString(pCur                                                 .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));            
		      } 
		   } 
		  if (pCur != null)
		      pCur.close();
		  
		} 
		catch  (SecurityException e) 
		{         
		 e.printStackTrace();  
		} 
		return contactName;
		 
     
	 }

}

/*
 * Shows a web page in a ProgressWebView, with the address picked from the launching Intent's
 * "type" extra: a signed point-mall link built on the spot, a fixed shop address, or a
 * caller-supplied "url" extra. onCreate runs initData, which sets the title, picks the URL,
 * configures the WebView settings and client, and then loads the page. Link clicks stay inside the
 * same WebView, and the hardware back key steps back through its history before the screen closes.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;
import com.androidcat.utilities.view.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 网页浏览
 */
@ContentView(R.layout.act_webview)
@SuppressLint("SetJavaScriptEnabled")
public class MyWebBrowserActivity extends BaseActivity {
	
	@ViewInject(R.id.webView)
	private ProgressWebView mWebview;
	
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	
	@ViewInject(R.id.back)
	private View back;
	
	private String mUrl;
	
	/**
	 * Launch type read from the "type" extra; 0, the default when the extra is absent, matches
	 * none of the codes below and so takes the "url" extra.
	 */
	private int type = 0;
	public static final int TYPE_POINT_MALL = 0x1013;
	public static final int BAND_MALL = 0x1014;
	public static final int SELF_MARKET = 0x1015;
	
	private static final String POINT_MALL_URL = "https://api.pointmall.example:8383/ugift/shop/jump?";
	private static final String TAOBAO_URL = "https://shop-mall.example/shop/view_shop.htm?spm=a230r.1.14.20.rJB60v&user_number_id=1000000001";
	
	
	@Override
	protected int getResID() {
		return R.layout.act_webview;
	}

	@Override
	protected void intLayout() {
		ViewUtils.inject(this);
	}

	@Override
	protected void setListener() {
		
	}
	 		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		ViewUtils.inject(this);
		
		String title = this.getIntent().getStringExtra("title");
		titleTv.setText(title);
		
		type = getIntent().getIntExtra("type", 0);
		
		// SELF_MARKET and any unknown type both load the caller's "url" extra; if that extra is
		// missing, mUrl is null.
		switch (type) {
		case TYPE_POINT_MALL:
			mUrl = buildPointMallUrl();
			break;
		case BAND_MALL:
			mUrl = TAOBAO_URL;
			break;
		case SELF_MARKET:
			mUrl  = getIntent().getStringExtra("url");
			break;
		default:
			mUrl = getIntent().getStringExtra("url");
			break;
		}
		
		Logger.e("mUrl:"+mUrl);

		// Settings and client are applied before loadUrl so that the first page and every later
		// navigation use them.
		setWebviewClient();
		
		mWebview.loadUrl(mUrl);
		
		mWebview.requestFocus();
	}
	
	private String buildPointMallUrl(){
		
		// The logged-in user's name is sent as the mobile parameter and also enters the signature.
		String mobile = mUserEntity.getUserName();
		String code = AppConst.MERCHANT_CODE;
		
		// Local time as a 14-digit yyyyMMddHHmmss string; a new formatter is made on each call, so
		// no SimpleDateFormat state is shared.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");  
		String timestamp = df.format(new Date());  
		String key = AppConst.POINT_MALL_KEY;
		String method = "jump";
		// Signature: upper-cased MD5 of code + key + mobile + timestamp + method
		String signData = code+key+mobile+timestamp+method;
		
		String hashcode = ConvertUtil.encrypByMd5(signData).toUpperCase();
		
		// Only mobile, code, timestamp and hashcode go into the query; the key and the method name
		// enter only the signature.
		String url = POINT_MALL_URL+"mobile="+mobile+"&code="+code+"&timestamp="+timestamp+"&hashcode="+hashcode;
		
		return url;
	}
	
	private void setWebviewClient() {
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(true);   //显示放大缩小 controler
		webSettings.setSupportZoom(true);

		webSettings.setAllowContentAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setDatabaseEnabled(true);

		// Cached copies are used even when stale, and the network is used only when no cached copy
		// exists.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Lays the page out on a wide viewport, then zooms out so its full width fits the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setLoadsImagesAutomatically(true);

		mWebview.setWebViewClient(new WebViewClient(){
			
			// Loading the URL here and returning true keeps every followed link in this WebView
			// instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			
			
		});
		
	}
	
	@OnClick(R.id.back)
	public void backOnclick(View v){
		finish();
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back walks the WebView history first; only when there is no earlier page does the
        // default handling run and close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) { 
        	mWebview.goBack(); 
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    }

}

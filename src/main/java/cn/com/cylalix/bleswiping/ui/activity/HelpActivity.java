/*
 * A help screen with ten tap-to-toggle sections plus a back row that closes the activity.
 * intLayout looks up each header and its content panel. setListener registers the activity itself
 * as the click handler for all ten headers, and onClick maps the clicked header's id to its panel.
 * Each panel's state is tracked by a matching boolean flag rather than read back from the view.
 * setListener dereferences the fields that intLayout assigns, so intLayout must run first.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
	//用户帮助部分
	private LinearLayout	layout_back;			//返回
	/**
	 * Each header userhelp_hintN is paired with a content panel userhelp_hintN_content that is
	 * shown or hidden when the header is tapped; suffix A marks the tenth pair.
	 */
	private RelativeLayout userhelp_hint1;
	private LinearLayout userhelp_hint1_content;
	private RelativeLayout userhelp_hint2;
	private LinearLayout userhelp_hint2_content;
	private RelativeLayout userhelp_hint3;
	private LinearLayout userhelp_hint3_content;
	private RelativeLayout userhelp_hint4;
	private LinearLayout userhelp_hint4_content;
	private RelativeLayout userhelp_hint5;
	private LinearLayout userhelp_hint5_content;
	private RelativeLayout userhelp_hint6;
	private LinearLayout userhelp_hint6_content;
	private RelativeLayout userhelp_hint7;
	private LinearLayout userhelp_hint7_content;
	private RelativeLayout userhelp_hint8;
	private LinearLayout userhelp_hint8_content;
	private RelativeLayout userhelp_hint9;
	private LinearLayout userhelp_hint9_content;
	private RelativeLayout userhelp_hintA;
	private LinearLayout userhelp_hintA_content;
	/**
	 * A true flag means the next tap on the header shows its panel, and false means it hides it.
	 * All flags start true, so the first tap on any header shows its panel.
	 */
	private boolean hint1_flag = true;
	private boolean hint2_flag = true;
	private boolean hint3_flag = true;
	private boolean hint4_flag = true;
	private boolean hint5_flag = true;
	private boolean hint6_flag = true;
	private boolean hint7_flag = true;
	private boolean hint8_flag = true;
	private boolean hint9_flag = true;
	private boolean hintA_flag = true;
	
	@Override
	protected int getResID() {
		return R.layout.fragment_help_newversion; 
	}

	@Override
	protected void intLayout() {
		//用户帮助部分
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		// Ids must exist in the layout returned by getResID. findViewById returns null for an
		// absent id, and the later setOnClickListener or setVisibility call would then throw.
		userhelp_hint1 = (RelativeLayout) findViewById(R.id.userhelp_hint1);
		userhelp_hint1_content = (LinearLayout) findViewById(R.id.userhelp_hint1_content);
		userhelp_hint2 = (RelativeLayout) findViewById(R.id.userhelp_hint2);
		userhelp_hint2_content = (LinearLayout) findViewById(R.id.userhelp_hint2_content);
		userhelp_hint3 = (RelativeLayout) findViewById(R.id.userhelp_hint3);
		userhelp_hint3_content = (LinearLayout) findViewById(R.id.userhelp_hint3_content);
		userhelp_hint4 = (RelativeLayout) findViewById(R.id.userhelp_hint4);
		userhelp_hint4_content = (LinearLayout) findViewById(R.id.userhelp_hint4_content);
		userhelp_hint5 = (RelativeLayout) findViewById(R.id.userhelp_hint5);
		userhelp_hint5_content = (LinearLayout) findViewById(R.id.userhelp_hint5_content);
		userhelp_hint6 = (RelativeLayout) findViewById(R.id.userhelp_hint6);
		userhelp_hint6_content = (LinearLayout) findViewById(R.id.userhelp_hint6_content);
		userhelp_hint7 = (RelativeLayout) findViewById(R.id.userhelp_hint7);
		userhelp_hint7_content = (LinearLayout) findViewById(R.id.userhelp_hint7_content);
		userhelp_hint8 = (RelativeLayout) findViewById(R.id.userhelp_hint8);
		userhelp_hint8_content = (LinearLayout) findViewById(R.id.userhelp_hint8_content);
		userhelp_hint9 = (RelativeLayout) findViewById(R.id.userhelp_hint9);
		userhelp_hint9_content = (LinearLayout) findViewById(R.id.userhelp_hint9_content);
		userhelp_hintA = (RelativeLayout) findViewById(R.id.userhelp_hintA);
		userhelp_hintA_content = (LinearLayout) findViewById(R.id.userhelp_hintA_content);
		
	}

	@Override
	protected void setListener() {
		//用户帮助
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only finishes the activity; no result is set for the caller.
				HelpActivity.this.finish();
			}
		});
		// All ten headers share this activity as listener, so onClick must recognise each header
		// id; a clicked view whose id has no case is ignored.
		userhelp_hint1.setOnClickListener(this);
		userhelp_hint2.setOnClickListener(this);
		userhelp_hint3.setOnClickListener(this);
		userhelp_hint4.setOnClickListener(this);
		userhelp_hint5.setOnClickListener(this);
		userhelp_hint6.setOnClickListener(this);
		userhelp_hint7.setOnClickListener(this);
		userhelp_hint8.setOnClickListener(this);
		userhelp_hint9.setOnClickListener(this);
		userhelp_hintA.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		// Each case flips only its own flag and panel, so several panels can be open at once. For
		// example, two taps on hint1 go VISIBLE then GONE and leave hint1_flag true again.
		switch (v.getId()) {
		case R.id.userhelp_hint1:
			if (hint1_flag) {
				userhelp_hint1_content.setVisibility(View.VISIBLE);
				hint1_flag = false;
			}else {
				// GONE rather than INVISIBLE, so the collapsed panel takes no space and the
				// sections below move up.
				userhelp_hint1_content.setVisibility(View.GONE);
				hint1_flag = true;
			}
			
			break;
		case R.id.userhelp_hint2:
			if (hint2_flag) {
				userhelp_hint2_content.setVisibility(View.VISIBLE);
				hint2_flag = false;
			}else {
				userhelp_hint2_content.setVisibility(View.GONE);
				hint2_flag = true;
			}
			break;
		case R.id.userhelp_hint3:
			if (hint3_flag) {
				userhelp_hint3_content.setVisibility(View.VISIBLE);
				hint3_flag = false;
			}else {
				userhelp_hint3_content.setVisibility(View.GONE);
				hint3_flag = true;
			}
			break;
		case R.id.userhelp_hint4:
			if (hint4_flag) {
				userhelp_hint4_content.setVisibility(View.VISIBLE);
				hint4_flag = false;
			}else {
				userhelp_hint4_content.setVisibility(View.GONE);
				hint4_flag = true;
			}
			break;
		case R.id.userhelp_hint5:
			if (hint5_flag) {
				userhelp_hint5_content.setVisibility(View.VISIBLE);
				hint5_flag = false;
			}else {
				userhelp_hint5_content.setVisibility(View.GONE);
				hint5_flag = true;
			}
			break;
		case R.id.userhelp_hint6:
			if (hint6_flag) {
				userhelp_hint6_content.setVisibility(View.VISIBLE);
				hint6_flag = false;
			}else {
				userhelp_hint6_content.setVisibility(View.GONE);
				hint6_flag = true;
			}
			break;
		case R.id.userhelp_hint7:
			if (hint7_flag) {
				userhelp_hint7_content.setVisibility(View.VISIBLE);
				hint7_flag = false;
			}else {
				userhelp_hint7_content.setVisibility(View.GONE);
				hint7_flag = true;
			}
			break;
		case R.id.userhelp_hint8:
			if (hint8_flag) {
				userhelp_hint8_content.setVisibility(View.VISIBLE);
				hint8_flag = false;
			}else {
				userhelp_hint8_content.setVisibility(View.GONE);
				hint8_flag = true;
			}
			break;
		case R.id.userhelp_hint9:
			if (hint9_flag) {
				userhelp_hint9_content.setVisibility(View.VISIBLE);
				hint9_flag = false;
			}else {
				userhelp_hint9_content.setVisibility(View.GONE);
				hint9_flag = true;
			}
			break;
		// Case for the tenth section, the one named with suffix A.
		case R.id.userhelp_hintA:
			if (hintA_flag) {
				userhelp_hintA_content.setVisibility(View.VISIBLE);
				hintA_flag = false;
			}else {
				userhelp_hintA_content.setVisibility(View.GONE);
				hintA_flag = true;
			}
			break;
		}
		
	}
}

package cn.com.cylalix.bleswiping.ui.activity;

import android.view.View;
import android.widget.ImageView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class UserNameUpdateActivity extends BaseActivity {
	
	private ImageView iv_icon_menu;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserNameUpdateActivity.this.finish();
		}
	};

	@Override
	protected int getResID() {
		// BaseActivity inflates the layout returned here.
		return R.layout.user_name_update;
	}

	@Override
	protected void intLayout() {
		iv_icon_menu = (ImageView) findViewById(R.id.iv_icon_menu);

	}

	@Override
	protected void setListener() {
		// iv_icon_menu is assigned in intLayout, so that must run before setListener or this call
		// throws a NullPointerException.
		iv_icon_menu.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public void onClick(View v) {
                finish();
            }
        });

	}
}

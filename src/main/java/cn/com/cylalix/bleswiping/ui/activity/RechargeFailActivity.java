/*
 * Shows a recharge failure by reusing the success screen's layout and swapping its images and
 * texts in intLayout. Both the back view and the return view close the activity through the shared
 * onClick.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * 充值失败页面，与RechargeSuccessActivity共用布局
 */
public class RechargeFailActivity extends BaseActivity implements View.OnClickListener {

    private View orderList;
    private View iv_back;
    private ImageView statusIv;
    private ImageView logoIv;
    private TextView msgTv;
    private TextView descTv;

    @Override
    protected int getResID() {
        return R.layout.activity_recharge_success;
    }

    @Override
    protected void intLayout() {
        orderList = findViewById(R.id.returnView);
        iv_back = findViewById(R.id.back);
        statusIv = (ImageView) findViewById(R.id.statusIv);
        logoIv = (ImageView) findViewById(R.id.logoIv);
        msgTv = (TextView) findViewById(R.id.msgTv);
        descTv = (TextView) findViewById(R.id.descTv);

        // Replaces the success layout's logo, status image and texts with the failure versions;
        // this needs the views found above.
        logoIv.setBackgroundResource(R.drawable.recharge_fail_logo);
        statusIv.setBackgroundResource(R.drawable.recharge_fail);
        msgTv.setText("充值失败！");
        descTv.setText("请保持手环与手机连接，稍后在交易记录中继续充值哦~");
        findViewById(R.id.getBill).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        orderList.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids fall through to finish; other views do nothing.
        switch (v.getId()) {
            case R.id.back:
            case R.id.returnView:
                finish();
                break;
        }
    }
}

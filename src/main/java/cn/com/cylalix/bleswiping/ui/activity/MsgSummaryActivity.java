/*
 * Shows one push message passed in the launching intent under "PushMsg". It fills the description,
 * time and summary text views, and the back layout closes the screen.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class MsgSummaryActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout layout_back;
    private TextView msg_desc,msg_time,msg_summary;
    private PushMessage pushMsg;

    @Override
    protected int getResID() {
        return R.layout.activity_msg_summary;
    }

    @Override
    protected void intLayout() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        msg_desc = (TextView)findViewById(R.id.msg_desc);
        msg_time = (TextView)findViewById(R.id.msg_time);
        msg_summary = (TextView)findViewById(R.id.msg_summary);
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The text views are used right after super.onCreate, so they must already have been found
        // by intLayout before this point.
        super.onCreate(savedInstanceState);
        // A launch without the "PushMsg" extra leaves pushMsg null, and the setText calls below
        // then fail.
        pushMsg = (PushMessage) getIntent().getSerializableExtra("PushMsg");
        msg_desc.setText(pushMsg.getDesc());
        msg_time.setText(pushMsg.getTime());
        msg_summary.setText(pushMsg.getSummary());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
        }
    }
}

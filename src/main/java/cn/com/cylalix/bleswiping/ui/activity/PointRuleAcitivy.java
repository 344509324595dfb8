/*
 * Shows the point-rule layout with no logic of its own; tapping the back row finishes the
 * activity.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * 积分规则
 */
public class PointRuleAcitivy extends BaseActivity {

    private LinearLayout layout_back;

    @Override
    protected int getResID() {
        return R.layout.activity_point_rule;
    }

    @Override
    protected void intLayout() {
        // The view is cast to LinearLayout, so the layout's back view must be one.
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

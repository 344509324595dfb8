/*
 * Shows a screen whose title comes from the "title" intent extra; xUtils injects titleTv in
 * intLayout and binds the backImg click to finish().
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BuildingActivity extends BaseActivity {

    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    @Override
    protected int getResID() {
        return R.layout.act_building;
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
        // Reading titleTv after super.onCreate relies on BaseActivity having already inflated
        // getResID() and run intLayout(), which performs the injection.
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        // The layout's own title text stays in place unless Utils.isNull rejects the extra.
        if (!Utils.isNull(title)) {
            titleTv.setText(title);
        }
    }

    @OnClick(R.id.backImg)
    private void backOnClick(View view) {
        finish();
    }
}

/*
 * Shows the installed package's version name, and the back row closes the activity.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于我们：显示应用版本号
 */
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected int getResID() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void intLayout() {
        // Fills the @ViewInject fields and binds the @OnClick method, so it must run before
        // tv_version is used.
        ViewUtils.inject(this);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {

    }

    @OnClick(R.id.layout_back)
    private void backOnClick(View view) {
        finish();
    }
}

package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Summary under the sleep chart: deep, light and awake time side by side, each given as text
 * such as "7小时30分钟".
 */
public class SleepTextView extends LinearLayout {
	private TextView tv_deep;
	private TextView tv_light;
	private TextView tv_awake;

	public SleepTextView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		tv_deep = StepTextView.addColumn(this, "深睡");
		tv_light = StepTextView.addColumn(this, "浅睡");
		tv_awake = StepTextView.addColumn(this, "清醒");
	}

	public void setDeep(String deep) {
		tv_deep.setText(deep);
	}

	public void setLight(String light) {
		tv_light.setText(light);
	}

	public void setAwake(String awake) {
		tv_awake.setText(awake);
	}
}

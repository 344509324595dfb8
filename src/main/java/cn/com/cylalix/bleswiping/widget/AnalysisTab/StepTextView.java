package cn.com.cylalix.bleswiping.widget.AnalysisTab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Summary under the step chart: steps, distance (km) and calories (kcal) side by side.
 */
public class StepTextView extends LinearLayout {
	private TextView tv_step;
	private TextView tv_dis;
	private TextView tv_cal;

	public StepTextView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		tv_step = addColumn(this, "步数");
		tv_dis = addColumn(this, "公里");
		tv_cal = addColumn(this, "千卡");
	}

	/**
	 * Adds an equal-width column with a large value over a small label and returns the value view.
	 */
	static TextView addColumn(LinearLayout parent, String label) {
		Context context = parent.getContext();
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setGravity(Gravity.CENTER);
		TextView value = new TextView(context);
		value.setTextSize(16);
		value.setTextColor(Color.rgb(55, 174, 255));
		value.setGravity(Gravity.CENTER);
		value.setText("0");
		TextView name = new TextView(context);
		name.setTextSize(12);
		name.setTextColor(Color.GRAY);
		name.setGravity(Gravity.CENTER);
		name.setText(label);
		column.addView(value);
		column.addView(name);
		parent.addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return value;
	}

	public void setStep(String step) {
		tv_step.setText(step);
	}

	public void setDis(String dis) {
		tv_dis.setText(dis);
	}

	public void setCal(String cal) {
		tv_cal.setText(cal);
	}
}

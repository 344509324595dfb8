package cn.com.cylalix.bleswiping.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/**
 * Pop-up at the bottom of the screen for a new head picture: "take a photo" (R.id.btn1), "choose
 * from the album" (R.id.btn2) and cancel. A tap closes it; the first two are passed on to the
 * listener.
 */
public class BottomMenu extends PopupWindow implements View.OnClickListener {
	private final View.OnClickListener clickListener;

	public BottomMenu(Activity context, View.OnClickListener clickListener) {
		super(context);
		this.clickListener = clickListener;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		addButton(content, R.id.btn1, "拍照");
		addButton(content, R.id.btn2, "从相册选择");
		addButton(content, View.NO_ID, "取消");
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	private void addButton(LinearLayout content, int id, String text) {
		Button button = new Button(content.getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(this);
		content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != View.NO_ID) {
			clickListener.onClick(v);
		}
	}
}

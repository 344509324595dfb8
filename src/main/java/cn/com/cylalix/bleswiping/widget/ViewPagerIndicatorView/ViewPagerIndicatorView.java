package cn.com.cylalix.bleswiping.widget.ViewPagerIndicatorView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of tab titles with a sliding indicator bar over a ViewPager. setupLayout takes the tabs
 * in order (title → page view); tapping a title shows its page, and swiping the pages moves the
 * indicator and the highlighted title.
 */
public class ViewPagerIndicatorView extends LinearLayout {

	private static final int SELECTED_COLOR = Color.rgb(55, 174, 255);
	private static final int NORMAL_COLOR = Color.GRAY;

	private final LinearLayout tabRow;
	private final View indicator;
	private final ViewPager viewPager;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> pages = new ArrayList<View>();

	public ViewPagerIndicatorView(Context context) {
		this(context, null);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;

		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));

		indicator = new View(context);
		indicator.setBackgroundColor(SELECTED_COLOR);
		addView(indicator, new LayoutParams(0, (int) (3 * density)));

		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveIndicator(position + positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds one title per entry, in the map's order, and pages over the entries' views.
	 */
	public void setupLayout(Map<String, View> tabMap) {
		tabRow.removeAllViews();
		tabs.clear();
		pages.clear();
		int index = 0;
		for (Map.Entry<String, View> entry : tabMap.entrySet()) {
			TextView tab = new TextView(getContext());
			tab.setText(entry.getKey());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			final int position = index++;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
			pages.add(entry.getValue());
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		selectTab(viewPager.getCurrentItem());
		requestLayout();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		moveIndicator(position);
	}

	private void moveIndicator(float position) {
		if (tabs.isEmpty()) {
			return;
		}
		int tabWidth = getWidth() / tabs.size();
		indicator.setTranslationX(tabWidth * position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the indicator is one tab wide
		if (!tabs.isEmpty()) {
			indicator.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) / tabs.size();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		moveIndicator(viewPager.getCurrentItem());
	}
}

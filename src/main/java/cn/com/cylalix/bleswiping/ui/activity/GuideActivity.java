/*
 * Shows a three-page swipeable introduction. The last page has a button that opens SLMMainActivity
 * and closes this screen. intLayout inflates each page, paints its background through
 * SetImageUtil, collects the pages in m_lstPager and builds one indicator dot per page.
 * GuidePageAdapter serves the pages from that list, and onPageChangeListener keeps the dots in
 * step with the selected page. m_lstPager and m_arrRes share the same indices, so page i always
 * matches dot i.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.cylalix.bleswiping.ui.utils.SetImageUtil;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private int m_nIndex = 0;

	private float m_fDownX = 0;

	private float m_fUpX = 0;

	private ViewGroup m_vgRoot = null;

	private ViewPager m_vpPager = null;

	private ViewGroup m_vgLast = null;
	
	private ViewGroup m_vgOne = null;
	
	private ViewGroup m_vgTwo = null;

	private Button m_btnGo = null;
	
	private RelativeLayout layout_guide_three = null; // 引导页最后一页

	private RelativeLayout layout_guide_two = null; // 引导页第二页

	private RelativeLayout layout_guide_one = null; // 引导页第一页
	
	private ImageView[] m_arrRes = null;
	
	private List<View> m_lstPager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// intLayout runs after super.onCreate and ends by calling setContentView with the root it
		// inflates itself.
		intLayout();
	}



	@Override
	protected int getResID() {
		return R.layout.activity_guide;
	}

	@Override
	protected void intLayout() {
		LayoutInflater inflater = getLayoutInflater();
		
		// The last page is inflated first so its button listener can be attached, but it is
		// appended to the list after the other two, so the swipe order is one, two, last.
		m_vgLast = (ViewGroup) inflater.inflate(R.layout.activity_guide_4, null);
		layout_guide_three = (RelativeLayout) m_vgLast.findViewById(R.id.layout_guide_three);
		SetImageUtil.setBackgroundImage(this, layout_guide_three, R.drawable.guide_three);
		
		m_btnGo = (Button) m_vgLast.findViewById(R.id.btn_go);
		m_btnGo.setOnClickListener(onClickListener);
		

		m_vgOne = (ViewGroup) inflater.inflate(R.layout.activity_guide_1, null);
		layout_guide_one = (RelativeLayout) m_vgOne.findViewById(R.id.layout_guide_one);
		SetImageUtil.setBackgroundImage(this, layout_guide_one, R.drawable.guide_one);
		

		m_vgTwo = (ViewGroup) inflater.inflate(R.layout.activity_guide_2, null);
		layout_guide_two = (RelativeLayout) m_vgTwo.findViewById(R.id.layout_guide_two);
		SetImageUtil.setBackgroundImage(this, layout_guide_two, R.drawable.guide_two);
		
		
		m_lstPager = new ArrayList<View>();
		
		m_lstPager.add(m_vgOne);
		m_lstPager.add(m_vgTwo);
		m_lstPager.add(m_vgLast);
		
		
		
		// One dot per page: with three pages the array holds three ImageViews, indexed like
		// m_lstPager.
		m_arrRes = new ImageView[m_lstPager.size()];
		
				
		m_vgRoot = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
		m_vpPager = (ViewPager) m_vgRoot.findViewById(R.id.vp_guide);
		
		for (int i = 0; i < m_lstPager.size(); ++i) 
		{
			ImageView m_ivRes = new ImageView(this);
			
			// Size and margins are raw pixels, so each dot takes 15 + 10 + 10 = 35 px of row
			// width, and three dots need 105 px.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(15, 
					15);
			
            param.setMargins(10, 0, 10, 0);
            m_ivRes.setLayoutParams(param);
            
		 	m_arrRes[i] = m_ivRes;
			((ViewGroup) m_vgRoot.findViewById(R.id.vg_indicator)).addView(m_ivRes);
			
			// Dot 0 starts focused because the pager opens on page 0.
			if(i==0)
			{
				m_arrRes[i].setImageResource(R.drawable.page_indicator_focus);
			}
			else
			{
				m_arrRes[i].setImageResource(R.drawable.page_indicator_unfocus);
			}
			
		}
		
		// The content view is the root inflated above, so the ViewPager and indicator container
		// found in it are the ones shown on screen.
		setContentView(m_vgRoot);
		
		m_vpPager.setAdapter(new GuidePageAdapter());
		m_vpPager.setOnPageChangeListener(onPageChangeListener);
	
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void resumeFromLogin(Intent data) {
		super.resumeFromLogin(data);
		// After a login result, the main screen starts in a new task and this activity finishes
		// 2000 ms later through baseHandler rather than at once.
		Intent intent = new Intent(GuideActivity.this, SLMMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		baseHandler.postDelayed(new Runnable() {
			public void run() {
				GuideActivity.this.finish();
			}
		}, 2000);
	}
	
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_go:
				// Finishing after starting the main screen means Back from there does not return
				// to the guide.
				startActivity(new Intent(GuideActivity.this, SLMMainActivity.class));
				finish();
				break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// Every dot is first set focused, then reset to unfocused unless it is the selected
			// one. For example, position 2 leaves dots 0 and 1 unfocused and dot 2 focused.
			for (int i = 0; i < m_arrRes.length; ++i) {
				m_arrRes[i].setImageResource(R.drawable.page_indicator_focus);
				if (position != i) {
					m_arrRes[i].setImageResource(R.drawable.page_indicator_unfocus);
				}
			}
		}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		public void onPageScrollStateChanged(int state) {}
	};
	
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return m_lstPager.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page View itself as the
			// key.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are created once in intLayout and reused: the same View is added here and
			// removed in destroyItem, never reinflated.
			container.addView(m_lstPager.get(position));
			return m_lstPager.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(m_lstPager.get(position));
		}
	}
	
}

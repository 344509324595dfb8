/*
 * Pages a ViewPager through a list of prebuilt ImageViews, each paired by position with an
 * AdEntity whose link decides what a tap does. instantiateItem attaches the page's ImageView and
 * wires its click handler, destroyItem detaches it, and the ImageView itself serves as the page
 * key. Null lists become empty lists, so an adapter built with nulls shows no pages.
 */
package cn.com.cylalix.bleswiping.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.cylalix.bleswiping.ui.activity.BaseActivity;
import cn.com.cylalix.bleswiping.ui.activity.FuwuActivity;
import cn.com.cylalix.bleswiping.ui.activity.MyWebBrowserActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.ui.entity.AdEntity;

import java.util.ArrayList;
import java.util.List;

public class MyViewPageAdapter extends PagerAdapter {

	private BaseActivity baseActivity;
	private List<ImageView> imageViews;
	private List<AdEntity> adEntities;
	private Context context;

	public MyViewPageAdapter(BaseActivity baseActivity, Context context,
			List<AdEntity> adEntities, List<ImageView> imageViews) {
		if (imageViews == null) {
			this.imageViews = new ArrayList<ImageView>();
		} else {
			this.imageViews = imageViews;
		}
		if (adEntities == null) {
			this.adEntities = new ArrayList<AdEntity>();
		} else {
			this.adEntities = adEntities;
		}
		this.context = context;
		this.baseActivity = baseActivity;
	}

	@Override
	public int getCount() {
		// The page count comes from imageViews alone, so adEntities needs an entry for every image
		// position, or a tap on that page throws IndexOutOfBoundsException.
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Removing before adding means a view the container already holds is not added a second
		// time.
		container.removeView(imageViews.get(position));
		container.addView(imageViews.get(position));
		if (imageViews.size() > 0) {
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String link = adEntities.get(position).getLink();
					// Link "001" opens FuwuActivity, and "002" and "004" switch tabs on the
					// hosting activity, which must then be an SLMMainActivity for the cast to
					// hold. Any other value, null included, is passed as the url extra to
					// MyWebBrowserActivity.
					if ("001".equals(link)) {
						Intent intent = new Intent(context,
								FuwuActivity.class);
						context.startActivity(intent);

					} else if ("002".equals(link)) {
						((SLMMainActivity) baseActivity).showWalletTab();

					} else if ("004".equals(link)) {
						((SLMMainActivity) baseActivity).showPointTab();
					} else {
						Intent intent = new Intent(context,
								MyWebBrowserActivity.class);
						intent.putExtra("title", "手环商城");
						intent.putExtra("url", link);
						context.startActivity(intent);
					}
				}
			});
		}
		return imageViews.get(position);
	}

}

/*
 * Shows week and month analysis pages in a tabbed pager under an indicator, with a back button
 * that finishes the activity. The pages are built once in onCreate, and the title array supplies
 * their tab labels.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.cylalix.bleswiping.widget.AnalysisTab.AnanlysisTabView;
import cn.com.cylalix.bleswiping.widget.AnalysisTab.MonthTabView;
import cn.com.cylalix.bleswiping.widget.AnalysisTab.WeekTabView;
import cn.com.cylalix.bleswiping.widget.ViewPagerIndicatorView.ViewPagerIndicatorView;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalysisDataActivity extends Activity {

    private static final String[] TITLE = new String[] { "日", "周", "月" };
    private ViewPagerIndicatorView viewPager;// 顶部指示器
    private List<View> listViews; // Tab页面列表
    private AnanlysisTabView pager2;
    private AnanlysisTabView pager3;
    private LinearLayout layout_back;
    /**
     * Defaults to 0. It is read only when the tab views are built in onCreate, so setType has no
     * effect on views that already exist.
     */
    private int analysisType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_data);
        initViewPage();
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViewPage() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        viewPager = (ViewPagerIndicatorView) findViewById(R.id.viewpager_indicator_view_analysis);

        listViews = new ArrayList<View>();
        pager2 = new WeekTabView(this, analysisType);
        pager3 = new MonthTabView(this, analysisType);

        listViews.add(pager2);
        listViews.add(pager3);

        // LinkedHashMap keeps insertion order, so the tabs appear as week then month; TITLE[0]
        // gets no page here.
        Map<String, View> tabMap = new LinkedHashMap<String, View>();
        tabMap.put(TITLE[1], listViews.get(0));
        tabMap.put(TITLE[2], listViews.get(1));
        viewPager.setupLayout(tabMap);
    }

    private void setListener() {
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisDataActivity.this.finish();
            }
        });
    }

    public void setType(int analysisType) {
        this.analysisType = analysisType;
    }
}

/*
 * Lets the user pick a daily step target from a fixed list and returns it to the calling screen.
 * Tapping a row records the value, and also its position in the adapter so the list redraws the
 * choice; the save button returns the value under the "target" extra with result code 11 and
 * closes.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.adapter.SelectTargetAdapter;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

public class SelectTargetActivity extends BaseActivity {

    private TextView tv_save_btn;
    private ListView lv_select_target;
    private SelectTargetAdapter adapter;
    /**
     * Targets are shown in this order, and a list position indexes straight into this array.
     */
    private String[] target_list = {"1000","2000","3000","4000","5000","8000","10000","20000"};
    /**
     * Null until a row is tapped, so saving before any tap returns a null target.
     */
    private String select_target;//选择了的目标步数

    @Override
    protected int getResID() {
        return R.layout.activity_select_target;
    }

    @Override
    protected void intLayout() {
        tv_save_btn = (TextView) findViewById(R.id.tv_save_btn);
        lv_select_target = (ListView) findViewById(R.id.lv_select_target);
        adapter = new SelectTargetAdapter(this,target_list);
        lv_select_target.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        lv_select_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select_position is static on the adapter class, so it is set through the class
                // rather than this instance, before the redraw.
                SelectTargetAdapter.select_position = position;
                select_target = target_list[position];
                adapter.notifyDataSetChanged();
            }
        });
        tv_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("target",select_target);
                // Result code 11 is sent whether or not a target was picked, rather than
                // RESULT_OK.
                setResult(11,intent);
                finish();
            }
        });
    }
}

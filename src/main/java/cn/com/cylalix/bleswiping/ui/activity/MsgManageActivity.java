/*
 * Lists stored push messages from MohurdDatabase in a swipe-menu list. Each row has one delete
 * action, and tapping a row opens MsgSummaryActivity. onResume reloads the list from the database,
 * redraws it through setupView, and then marks all messages read. mListData is the single list
 * instance the adapter reads, so every change goes through it followed by notifyDataSetChanged.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.cylalix.bleswiping.persistence.MohurdDatabase;
import cn.com.cylalix.bleswiping.ui.adapter.MsgAdapter;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.view.swipemenulistview.SwipeMenu;
import com.androidcat.utilities.view.swipemenulistview.SwipeMenuCreator;
import com.androidcat.utilities.view.swipemenulistview.SwipeMenuItem;
import com.androidcat.utilities.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MsgManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private LinearLayout layout_back;
    private MsgAdapter mAdapter;
    /**
     * The adapter holds this same instance. onResume therefore refills it with clear and addAll
     * instead of replacing it.
     */
    private List<PushMessage> mListData = new ArrayList<>();
    private SwipeMenuListView mListView;
    private View emptyView;

    private MohurdDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database handle is set in onCreate, before onResume and any delete can use it.
        mDatabase = MohurdDatabase.getInstance(this);
    }

    @Override
    protected int getResID() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void intLayout() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        mListView = (SwipeMenuListView) findViewById(R.id.list_msg);
        emptyView = findViewById(R.id.empty_msg);
        // The list shows empty_msg whenever the adapter reports no rows.
        mListView.setEmptyView(emptyView);
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // The menu has exactly one item, so the click listener below sees only index 0, which
            // means delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.setWidth(Utils.dp2px(MsgManageActivity.this,75));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position indexes mListData directly, because the adapter is built on
                // that list.
                PushMessage item = mListData.get(position);
                switch (index) {
                    case 0:
                        delete(item);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /** 删除消息
     *
     * @param msg
     */
    private void delete(PushMessage msg) {
        mListData.remove(msg);
        setupView();
        mDatabase.deleteMsg(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取消息记录
        List<PushMessage> dbDatas = mDatabase.getPushedMessages();
        // When the query returns null or an empty list, the current in-memory list is kept
        // unchanged rather than cleared.
        if(dbDatas !=null && dbDatas.size()>0){
            mListData.clear();
            mListData.addAll(dbDatas);
        }
        setupView();

        // Runs after the list is shown, and only when there is at least one message. The rows are
        // drawn with their stored status before everything is marked read.
        updateMsgStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * The adapter is created on the first call only. Later calls just notify it, since it already
     * wraps mListData.
     */
    private void setupView(){
        if(mAdapter == null){
            mAdapter = new MsgAdapter(this,mListData);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateMsgStatus(){
        if(mListData != null && mListData.size()>0){
            mDatabase.readAllMessages();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushMessage msg = mListData.get(position);
        Intent intent = new Intent(this,MsgSummaryActivity.class);
        // The key "PushMsg" must match the one MsgSummaryActivity reads with getSerializableExtra,
        // so PushMessage travels as a Serializable.
        intent.putExtra("PushMsg",msg);
        startActivity(intent);
    }
}

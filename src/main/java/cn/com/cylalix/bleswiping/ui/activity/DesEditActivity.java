/*
 * Screen for changing, making default or deleting an existing customer address passed in through
 * the "editRecord" intent extra. onCreate builds the same cascading province, city and district
 * wheels as the add screen, then fills the form from the record. The record object editDesData is
 * then changed in place by the confirm button and by saving. Save, set-default and delete each go
 * through DesManager, whose results return via baseHandler to handleEventMsg under the MSG_ codes
 * declared here. A successful save or delete closes the screen, while a successful set-default
 * leaves it open.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.manager.DesManager;
import cn.com.cylalix.bleswiping.utils.widget.OnWheelChangedListener;
import cn.com.cylalix.bleswiping.utils.widget.WheelView;
import cn.com.cylalix.bleswiping.utils.widget.adapters.ArrayWheelAdapter;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.log.Logger;

/**
 * 描述: 地址编辑Activity
 */
public class DesEditActivity extends DesBaseActivity implements
        View.OnClickListener, OnWheelChangedListener {

    /**
     * Handler message codes, the two save codes also read by DesAddActivity; each failure code
     * carries its error text as a String in msg.obj.
     */
    public static final int MSG_SAVE_SUCCESS = 1001;
    public static final int MSG_SAVE_FAIL = 1002;
    public static final int MSG_SETDEFAULT_SUCCESS = 1003;
    public static final int MSG_SETDEFAULT_FAIL = 1004;
    public static final int MSG_DELETE_SUCCESS = 1005;
    public static final int MSG_DELETE_FAIL = 1006;

    private LinearLayout layout_back;
    private LinearLayout vg_des_district;
    private RelativeLayout layout_save;
    private RelativeLayout layout_des_delete;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_code;
    private TextView tv_edit_district;
    private EditText et_street;
    private Button btn_des_default;

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    private View blankView;

    private Button btnCancel;
    private Button btnConfirm;

    /**
     * Built with baseHandler, so save, set-default and delete results all arrive in
     * handleEventMsg.
     */
    private DesManager desManager;

    /**
     * The record being edited; the trimmed form text and the confirmed region are written into it,
     * and saveDes reads its fields from it.
     */
    private DesInfoEntity editDesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Read after initData, so the wheels still sit at their first entries and do not show the
        // record's region; the district field shows the record's own province, city and area until
        // confirm replaces them.
        editDesData = (DesInfoEntity) getIntent().getSerializableExtra("editRecord");
        et_name.setText(editDesData.mName);
        et_phone.setText(editDesData.mTelephone);
        et_code.setText(editDesData.mZipCode);
        tv_edit_district.setText(editDesData.mProvince + editDesData.mCity + editDesData.mArea);
        et_street.setText(editDesData.mStreet);
    }

    @Override
    protected int getResID() {
        return R.layout.activity_des_editor;
    }

    @Override
    protected void intLayout() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        vg_des_district = (LinearLayout) findViewById(R.id.vg_des_district);
        layout_save = (RelativeLayout) findViewById(R.id.layout_save);
        layout_des_delete = (RelativeLayout) findViewById(R.id.layout_des_delete);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_edit_district = (TextView) findViewById(R.id.tv_edit_district);
        et_street = (EditText) findViewById(R.id.et_street);
        btn_des_default = (Button) findViewById(R.id.btn_des_default);
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        blankView = findViewById(R.id.blankView);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        desManager = new DesManager(this, baseHandler);
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(this);
        layout_save.setOnClickListener(this);
        layout_des_delete.setOnClickListener(this);
        // Tapping the district row drops the keyboard and opens the mask.
        vg_des_district.setOnClickListener(this);
        btn_des_default.setOnClickListener(this);
        layout_des_delete.setOnClickListener(this);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        blankView.setOnClickListener(this);
    }

    private void initData() {
        initProvinceDatas();
        mViewProvince
                .setViewAdapter(new ArrayWheelAdapter<String>(this, R.layout.wheelitem_text,
                        R.id.wheel_text, mProvinceDatas));
        // updateCities has already called updateAreas, so this repeats the same district list for
        // the first city.
        updateCities();
        updateAreas();
        mViewProvince.setVisibleItems(3);
        mViewCity.setVisibleItems(3);
        mViewDistrict.setVisibleItems(3);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_save:
                editDesInfo();
                break;
            case R.id.blankView:
            case R.id.btn_cancel:
            case R.id.vg_des_district:
                hide();
                isShowBlankView();
                break;
            case R.id.btn_confirm:
                showSelectedResult();
                break;
            case R.id.btn_des_default:
                setDesDefault();
                break;
            case R.id.layout_des_delete:
                deleteDes();
                break;
            default:
                break;
        }
    }

    private void editDesInfo() {
        String mToken = mUserEntity.getToken();
        String mUserName = mUserEntity.getUserName();
        // The trimmed text is copied into the record before any check, so the record changes even
        // when a check then fails.
        editDesData.mName = et_name.getText().toString().trim();
        editDesData.mTelephone = et_phone.getText().toString().trim();
        editDesData.mStreet = et_street.getText().toString().trim();
        editDesData.mZipCode = et_code.getText().toString().trim();
        // Each field only has to be non-empty after trimming, unlike the add screen there is no
        // phone or zip format check, and only the first failing check shows a toast.
        if (editDesData.mName.length() == 0 || editDesData.mName.equals("")) {
            showToast("请填写客户姓名!");
        } else if (editDesData.mTelephone.length() == 0 || editDesData.mTelephone.equals("")) {
            showToast("请填写客户电话!");
        } else if (editDesData.mZipCode.length() == 0 || editDesData.mZipCode.equals("")) {
            showToast("请填写客户邮编!");
        } else if (editDesData.mProvince.length() == 0 || editDesData.mProvince.equals("")) {
            showToast("请填写客户所在省!");
        } else if (editDesData.mCity.length() == 0 || editDesData.mCity.equals("")) {
            showToast("请填写客户所在城市!");
        } else if (editDesData.mArea.length() == 0 || editDesData.mArea.equals("")) {
            showToast("请填写客户所在区域!");
        } else if (editDesData.mStreet.length() == 0 || editDesData.mStreet.equals("")) {
            showToast("请填写街道信息!");
        }
        else {
            // mRecordID + "" sends the id as a String, and the "2" and the id go where the add
            // screen passes "1" and null.
            desManager.saveDes(mUserName, mToken, editDesData.mName,
                    editDesData.mTelephone, editDesData.mZipCode,
                    editDesData.mProvince, editDesData.mCity,
                    editDesData.mArea, editDesData.mStreet, null, "2",
                    editDesData.mRecordID + "");
        }
    }

    // 跟新为默认数据
    private void setDesDefault() {
        String mUserName = mUserEntity.getUserName();
        String mToken = mUserEntity.getToken();
        // The flag "1" goes with the record id as it is, not turned into a String as save and
        // delete do.
        String defaultFlag = "1";
        desManager.setDesDefault(mUserName, mToken, editDesData.getmRecordID(), defaultFlag);
    }

    // 删除地址
    private void deleteDes() {
        // A record flagged as default is never sent for deletion; this class does not change that
        // flag after a successful set-default, so the check uses the flag the record arrived with.
        if (editDesData.getmDefaultFlag()) {
            showToast("当前记录为默认地址,请设置其他地址为默认后再删除!");
        } else {
            String mUserName = mUserEntity.getUserName();
            String mToken = mUserEntity.getToken();
            desManager.deleteDes(mUserName, mToken, editDesData.getmRecordID() + "");
        }
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the district field's window token.
        imm.hideSoftInputFromWindow(tv_edit_district.getWindowToken(), 0);
    }

    /**
     * 是否显示遮罩
     */
    private void isShowBlankView() {
        // Flips the mask between GONE and VISIBLE; the row, mask and cancel taps and confirm all
        // go through it.
        if (blankView.getVisibility() == View.GONE) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
    }

    private void showSelectedResult() {
        // Closes the mask and writes the three current names both into the field, joined with no
        // separator, and into the record.
        isShowBlankView();
        tv_edit_district.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
        editDesData.mProvince = mCurrentProviceName;
        editDesData.mCity = mCurrentCityName;
        editDesData.mArea = mCurrentDistrictName;
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        Logger.d("msg.what:" + msg.what);
        switch (msg.what) {
            // Save and delete success end the screen; every failure only shows the text from
            // msg.obj.
            case MSG_SAVE_SUCCESS:
                showToast("修改后的地址信息保存成功!");
                finish();
                break;
            case MSG_SAVE_FAIL:
                showToast((String) msg.obj);
                break;
            // The screen stays open after a successful set-default.
            case MSG_SETDEFAULT_SUCCESS:
                showToast("默认地址设置成功!");
                break;
            case MSG_SETDEFAULT_FAIL:
                showToast((String) msg.obj);
                break;
            case MSG_DELETE_SUCCESS:
                showToast("删除地址信息成功!");
                finish();
                break;
            case MSG_DELETE_FAIL:
                showToast((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 滚轮滚动监听
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Province changes rebuild cities and districts, city changes rebuild districts, and a
        // district move also looks up the zip code.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
        // All three names are re-read from the wheel positions after any change, so confirm always
        // copies what the wheels show.
        mCurrentProviceName = mProvinceDatas[mViewProvince.getCurrentItem()];
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[mViewCity.getCurrentItem()];
        mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[mViewDistrict
                .getCurrentItem()];
    }

    /**
     * Updates the area wheel
     */
    private void updateAreas() {
        // After updateCities this is index 0, since that method resets the city wheel first.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // With no district list for the city, one blank entry keeps the wheel from being empty.
        if (areas == null) {
            areas = new String[]{
                ""
            };
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, R.layout.wheelitem_text,
                R.id.wheel_text, areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Updates the city wheel
     */
    private void updateCities() {
        // The province at the wheel position selects the city list.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{
                ""
            };
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, R.layout.wheelitem_text,
                R.id.wheel_text, cities));
        // Resetting the city wheel before updateAreas makes the district list follow the first
        // city.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }
}

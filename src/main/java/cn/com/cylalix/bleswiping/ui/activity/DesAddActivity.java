/*
 * Screen for entering a new customer address. intLayout finds the views and setListener sends
 * every click and wheel change back to this activity, while onCreate fills the province, city and
 * district wheels from the data that initProvinceDatas prepares. Moving one wheel rebuilds the
 * wheels below it and keeps the inherited mCurrent* names in step with their positions. Those
 * names reach the form only when the confirm button copies them into desInfoEntity and the
 * district field. Saving checks the form, hands it to DesManager, and the result comes back as a
 * handler message that handleEventMsg turns into a toast, closing the screen on success.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.manager.DesManager;
import cn.com.cylalix.bleswiping.utils.widget.OnWheelChangedListener;
import cn.com.cylalix.bleswiping.utils.widget.WheelView;
import cn.com.cylalix.bleswiping.utils.widget.adapters.ArrayWheelAdapter;
import cn.com.cylalix.bleswiping.widget.editView.ClearEditText;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;

/**
 * 描述: 地址新增Activity
 */
public class DesAddActivity extends DesBaseActivity implements
        View.OnClickListener, OnWheelChangedListener {
    private LinearLayout layout_back;
    private LinearLayout layout_des_district;
    private LinearLayout vg_des_name;
    private LinearLayout vg_des_phone;
    private LinearLayout vg_des_code;
    private LinearLayout vg_des_street;
    private RelativeLayout layout_save;
    private ClearEditText et_name;
    private ClearEditText et_phone;
    private ClearEditText et_code;
    private ClearEditText et_street;
    private TextView tv_add_district;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    private View blankView;
    private Button btnCancel;
    private Button btnConfirm;
    /**
     * Filled only by showSelectedResult; addDesInfo sends the region confirmed there, which the
     * district field shows.
     */
    private DesInfoEntity desInfoEntity;
    /**
     * Built with baseHandler, so the outcome of saveDes arrives in handleEventMsg under the
     * MSG_SAVE codes declared in DesEditActivity.
     */
    private DesManager desManager;

    @Override
    protected int getResID() {
        return R.layout.activity_des_add;
    }

    @Override
    protected void intLayout() {
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_des_district = (LinearLayout) findViewById(R.id.layout_des_district);
        vg_des_name = (LinearLayout) findViewById(R.id.vg_des_name);
        vg_des_phone = (LinearLayout) findViewById(R.id.vg_des_phone);
        vg_des_code = (LinearLayout) findViewById(R.id.vg_des_code);
        vg_des_street = (LinearLayout) findViewById(R.id.vg_des_street);
        layout_save = (RelativeLayout) findViewById(R.id.layout_save);
        et_name = (ClearEditText) findViewById(R.id.et_name);
        et_phone = (ClearEditText) findViewById(R.id.et_phone);
        et_code = (ClearEditText) findViewById(R.id.et_code);
        et_street = (ClearEditText) findViewById(R.id.et_street);
        tv_add_district = (TextView) findViewById(R.id.tv_add_district);
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        blankView = findViewById(R.id.blankView);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Created empty here; in this class only showSelectedResult writes its province, city and
        // area.
        desInfoEntity = new DesInfoEntity();
        desManager = new DesManager(this, baseHandler);
    }

    @Override
    protected void setListener() {
        layout_back.setOnClickListener(this);
        layout_save.setOnClickListener(this);
        layout_des_district.setOnClickListener(this);
        // The name, phone, zip and street rows and fields are registered too, but their ids fall
        // to onClick's default case and do nothing.
        vg_des_name.setOnClickListener(this);
        vg_des_phone.setOnClickListener(this);
        vg_des_code.setOnClickListener(this);
        vg_des_street.setOnClickListener(this);
        et_name.setOnClickListener(this);
        et_phone.setOnClickListener(this);
        et_code.setOnClickListener(this);
        et_street.setOnClickListener(this);
        // All three wheels report to onChanged, which tells them apart by identity.
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        blankView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData needs the wheel fields that intLayout assigns and the region data loaded by
        // initProvinceDatas.
        initData();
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
                addDesInfo();// 录入保存
                break;
            // The district row, the mask and the cancel button all drop the keyboard and flip
            // blankView; for example, a GONE mask becomes VISIBLE on tapping the row and GONE
            // again on tapping cancel.
            case R.id.layout_des_district:
            case R.id.blankView:
            case R.id.btn_cancel:
                hide();
                isShowBlankView();
                break;
            case R.id.btn_confirm:
                // Confirm also flips the mask, through showSelectedResult, and only confirm
                // commits the wheel choice.
                showSelectedResult();
                break;
            default:
                break;
        }
    }

    private void addDesInfo() {
        String mToken = mUserEntity.getToken();
        String mUserName = mUserEntity.getUserName();
        // The checks run in a fixed order and only the first failing one shows its toast; nothing
        // is sent unless all pass.
        if (Utils.isNull(et_name.getText().toString())) {
            showToast("请填写客户姓名!");
        } else if (Utils.isNull(et_phone.getText().toString())) {
            showToast("请填写客户电话!");
        } else if (!checkPhoneNumber(et_phone.getText().toString())) {
            showToast("请输入合法的手机号!");
        } else if (Utils.isNull(et_code.getText().toString())) {
            showToast("请填写客户邮编!");
        } else if (!checkZipCode(et_code.getText().toString())) {
            showToast("请输入合法的邮编!");
        } else if (Utils.isNull(tv_add_district.getText().toString())) {
            showToast("请选择省市区");
        } else if (Utils.isNull(et_street.getText().toString())) {
            showToast("请填写街道信息!");
        } else {
            // Province, city and district are the ones last confirmed, as the district field shows
            // them, not the wheels' selection at the moment of saving.
            desManager.saveDes(mUserName, mToken, et_name.getText().toString(),
                    et_phone.getText().toString(), et_code.getText().toString(),
                    desInfoEntity.mProvince, desInfoEntity.mCity, desInfoEntity.mArea, et_street
                            .getText().toString(), "0", "1", null);
        }
    }

    /**
     * 初始化省市区数据
     */
    private void initData() {
        // This must run first: the province array and the city, district and zip maps used below
        // come from it.
        initProvinceDatas();
        mViewProvince
                .setViewAdapter(new ArrayWheelAdapter<String>(this, R.layout.wheelitem_text,
                        R.id.wheel_text, mProvinceDatas));
        // updateCities already ends by calling updateAreas, so the next call rebuilds the same
        // district list for city index 0.
        updateCities();
        updateAreas();
        // Each wheel shows three rows at a time.
        mViewProvince.setVisibleItems(3);
        mViewCity.setVisibleItems(3);
        mViewDistrict.setVisibleItems(3);
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token would do; the district field is used because it sits in this
        // window.
        imm.hideSoftInputFromWindow(tv_add_district.getWindowToken(), 0);
    }

    /**
     * 是否显示遮罩
     */
    private void isShowBlankView() {
        // A plain toggle, so callers must pair opening and closing calls; the same call both shows
        // and hides the mask.
        if (blankView.getVisibility() == View.GONE) {
            blankView.setVisibility(View.VISIBLE);
        } else {
            blankView.setVisibility(View.GONE);
        }
    }

    private void showSelectedResult() {
        // Closes the mask, then freezes the current names; with names A, B and C the field shows
        // "ABC" and desInfoEntity holds A, B and C separately.
        isShowBlankView();
        tv_add_district.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
        desInfoEntity.mProvince = mCurrentProviceName;
        desInfoEntity.mCity = mCurrentCityName;
        desInfoEntity.mArea = mCurrentDistrictName;
    }

    @Override
    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        Logger.d("msg.what:" + msg.what);
        switch (msg.what) {
            // DesManager reports a save with the same codes as on the edit screen; the failure
            // expects msg.obj to be a String.
            case DesEditActivity.MSG_SAVE_SUCCESS:
                showToast("地址信息保存成功!");
                finish();
                break;
            case DesEditActivity.MSG_SAVE_FAIL:
                // The failure text comes straight from msg.obj, and the screen stays open for
                // another try.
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
        // Province changes rebuild cities and then districts, city changes rebuild only districts,
        // and each rebuild snaps the lower wheels to index 0.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // In this class only this branch updates mCurrentZipCode, looking it up by the chosen
            // district name.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
        // Whatever wheel moved, all three names are re-read from the current positions, so
        // mCurrent* always match what the wheels show.
        mCurrentProviceName = mProvinceDatas[mViewProvince.getCurrentItem()];
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[mViewCity.getCurrentItem()];
        mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[mViewDistrict
                .getCurrentItem()];
    }

    /**
     * Updates the area wheel
     */
    private void updateAreas() {
        // Right after updateCities this index is 0, because that method resets the city wheel
        // before calling here.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // A city with no district list gets one blank entry so the wheel still has an item to
        // show.
        if (areas == null) {
            areas = new String[]{
                ""
            };
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, R.layout.wheelitem_text,
                R.id.wheel_text, areas));
        // A new district list always starts at its first entry.
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Updates the city wheel
     */
    private void updateCities() {
        // The province name is taken from the wheel position and drives the city lookup below.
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
        // Resetting to the first city before updateAreas makes the district list match that city.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }
}

/*
 * Shows the result screen after a recharge and lets the user request an invoice verification code
 * for the order. The order number and SE id come from the launching intent. Tapping getBill starts
 * a worker thread that logs in to the card reader, asks it for the invoice token, logs out and
 * reports through baseHandler. handleEventMsg shows or hides the progress dialog and switches the
 * screen to its success or failure state, hiding the getBill button either way.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.cylalix.bleswiping.ui.manager.BleApduExternalHandler;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.cardlib.utils.reader.SHReader;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;

public class RechargeSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes posted by the worker in runGetBill and handled in handleEventMsg; SHOW_LOADING
     * and DISMISS_LOADING carry their text in obj.
     */
    public static final int SHOW_LOADING = 1103;

    public static final int DISMISS_LOADING = 1104;

    public static final int GETBILL_SUCCESS = 1106;

    public static final int GETBILL_FAIL = 1107;

    private ImageView statusIv;

    private Button orderList;
    private View iv_back;
    private ImageView logoIv;
    private TextView descTv;
    private TextView msgTv;
    private View getBill;

    /**
     * Set by the worker thread and read when GETBILL_SUCCESS is handled; the worker posts the
     * failure message instead when Utils.isNull reports it empty.
     */
    private String billNo;
    private byte[] orderNo;

    private SHReader m_mgFmsh = null;

    /**
     * SE id from the intent; it is also the source of the login password in cardLogin.
     */
    private String sSEID;

    protected int getResID() {
        return R.layout.activity_recharge_success;
    }

    protected void intLayout() {
        orderList = (Button) findViewById(R.id.returnView);
        iv_back = findViewById(R.id.back);
        statusIv = (ImageView) findViewById(R.id.statusIv);
        msgTv = (TextView) findViewById(R.id.msgTv);
        descTv = (TextView) findViewById(R.id.descTv);
        logoIv = (ImageView) findViewById(R.id.logoIv);
        getBill = findViewById(R.id.getBill);
    }

    protected void setListener() {
        orderList.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        getBill.setOnClickListener(this);
        // The intent extras and the reader are set up here, so runGetBill depends on this method
        // having run first.
        orderNo = getIntent().getByteArrayExtra("orderNo");
        sSEID = getIntent().getStringExtra("seid");
        m_mgFmsh = new SHReader(new BleApduExternalHandler());
    }

    protected void handleEventMsg(Message msg) {
        super.handleEventMsg(msg);
        switch (msg.what) {
            case SHOW_LOADING:
                showProgress("", (String) msg.obj);
                break;
            case DISMISS_LOADING:
                // With empty text the dialog is only closed; otherwise the text, such as a
                // BusinessException description, is also logged and shown as a toast.
                String toastMsg = (String) msg.obj;
                if (!Utils.isNull(toastMsg)) {
                    Logger.d(toastMsg);
                    showToast(toastMsg);
                }
                dismissProgress();
                break;
            case GETBILL_SUCCESS:
                dismissProgress();
                setupGetbillSuccessView();
                break;
            case GETBILL_FAIL:
                dismissProgress();
                setupGetbillFailView();
                break;
        }
    }

    private void setupGetbillFailView() {
        logoIv.setBackgroundResource(R.drawable.recharge_fail_logo);
        statusIv.setBackgroundResource(R.drawable.recharge_fail);
        msgTv.setText("申领失败！");
        descTv.setText("请检查网络连接是否正常后，再试试哦~");
        getBill.setVisibility(View.GONE);
    }

    private void setupGetbillSuccessView() {
        logoIv.setBackgroundResource(R.drawable.recharge_success_logo);
        statusIv.setBackgroundResource(R.drawable.recharge_success);
        msgTv.setText("申领成功！");
        descTv.setText(getMessage(billNo));
        getBill.setVisibility(View.GONE);
    }

    /**
     * Colours only billNo red: the span starts after the 4-character prefix and ends before the
     * 15-character suffix. For billNo "1234", msg has 23 characters and the span covers 4 to 8.
     */
    private SpannableStringBuilder getMessage(String billNo) {
        String msg = "凭验证码" + billNo + "到光大银行上海任意网点领取发票";
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        builder.setSpan(redSpan, 4, msg.length() - 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.returnView:
                finish();
                break;
            case R.id.getBill:
                runGetBill();
                break;
        }
    }

    private void runGetBill() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                baseHandler.obtainMessage(SHOW_LOADING, "正在努力申请哦...").sendToTarget();
                // After a BusinessException its description is shown, and billNo is not assigned
                // on that path, so the check below still decides the outcome.
                try {
                    cardLogin();
                    billNo = m_mgFmsh.getInvoiceToken(orderNo);
                } catch (BusinessException e) {
                    baseHandler.obtainMessage(DISMISS_LOADING, e.getErrorMsg().getDesc()).sendToTarget();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Logout runs whether or not the token call succeeded; a failure here is only
                    // printed.
                    try {
                        cardLogout();
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }
                // The outcome depends only on billNo, not on which exception, if any, occurred.
                if (Utils.isNull(billNo)) {
                    baseHandler.obtainMessage(GETBILL_FAIL).sendToTarget();
                } else {
                    baseHandler.obtainMessage(GETBILL_SUCCESS).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The password is ConvertUtil.encrypByMd5 of the SE id, upper-cased. With no SE id, login is
     * skipped and the token request still runs.
     */
    private void cardLogin() throws Exception {
        String sPasssWord = (sSEID == null) ? null : ConvertUtil.encrypByMd5(sSEID).toUpperCase();
        if (sSEID != null) {
            m_mgFmsh.login(sSEID, sPasssWord);
        }
    }

    private void cardLogout() throws BusinessException {
        m_mgFmsh.logout();
    }

}

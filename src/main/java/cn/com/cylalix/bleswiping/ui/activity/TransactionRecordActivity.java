/*
 * Shows a card's recharge orders and consumption records in one list with two tabs. Both are read
 * from the card through an SHReader over the bracelet's BLE link, then uploaded as JSON through
 * OrderManager and PointManager. Each card operation runs on its own worker thread, which logs in
 * with the SEID from the launching intent, makes one reader call, logs out in a finally block and
 * reports back by posting message codes to baseHandler. handleEventMsg turns those codes into
 * progress dialogs, toasts, list refreshes and follow-up uploads, reading the shared fields
 * rechareList, expenseList and invoice that the workers wrote before posting. The reader and the
 * read timeout counter are created only in setListener, so setListener must have run before
 * onResume or a tab click starts a read.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.cylalix.bleswiping.ui.adapter.ExpenseRecordAdapter;
import cn.com.cylalix.bleswiping.ui.adapter.RechargeRecordAdapter;
import cn.com.cylalix.bleswiping.ui.entity.ConsPointEntity;
import cn.com.cylalix.bleswiping.ui.entity.RechargeOrderEntity;
import cn.com.cylalix.bleswiping.ui.fragment.BusRechargeFragment;
import cn.com.cylalix.bleswiping.ui.manager.ApduHelper;
import cn.com.cylalix.bleswiping.ui.manager.BleApduExternalHandler;
import cn.com.cylalix.bleswiping.ui.manager.OrderManager;
import cn.com.cylalix.bleswiping.ui.manager.PointManager;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.cardlib.utils.reader.SHReader;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.MyCountDownTimer;
import com.androidcat.utilities.Utils;
import com.androidcat.utilities.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TransactionRecordActivity extends DeviceObserverActivity
{

    /** 充值记录 */
    private static final int GET_RECHARGE_SUCCESS = 100001;
    private static final int GET_RECHARGE_START   = 100002;
    /** 消费记录 */
    private static final int GET_EXPENSE_START    = 100003;
    private static final int GET_EXPENSE_SUCCESS  = 100004;
    /** 获取验证码、发票 */
    private static final int GET_INVOICE_SUCCESS  = 100007;
    /**
     * GET_INVOICE_FAIL is posted both when the token comes back null or empty and when a
     * non-business exception escapes the invoice request.
     */
    private static final int GET_INVOICE_FAIL     = 100008;
    /** 读取手环超时 */
    private static final int OVER_TIME            = 1000009;

    // 充值成功
    public static final int  RECHARGE_SUCCESS     = 1208;
    /**
     * RECHARGE_SUCCESS and RECHARGE_FAILED are posted by RechargeRunnable with the BusinessOrder
     * as msg.obj; only the success case reads it.
     */
    public static final int  RECHARGE_FAILED      = 1209;

    // 关闭进度弹框
    public static final int  DISMISS_LOADING      = 1202;
    // 展示进度弹框
    public static final int  SHOW_LOADING         = 1203;
    public static final int  PAY_SUCCESS          = 1206;
    // 处理未完成订单
    public static final int  DEALWITH_UNDONE_ORDER     = 1210;
    // 处理未结算订单
    public static final int DEALWITH_UNSETTLED_ORDER    = 1211;

    /**
     * Replaced wholesale by the worker's query result, not appended to; the adapter still holds
     * the list given in intLayout, so the new object must be handed over with setList.
     */
    private List<BusinessOrder> rechareList       = new ArrayList<BusinessOrder>();         // 充值订单列表
    /**
     * Same replacement pattern as rechareList, filled by getCardAppRecords and handed to
     * expenseRecordAdapter when GET_EXPENSE_SUCCESS is handled.
     */
    private List<CardAppRecord> expenseList       = new ArrayList<CardAppRecord>();

    /**
     * sportTab switches the list to recharge records and sleepTab to expense records, as wired in
     * setListener.
     */
    private View                sportTab, sleepTab;                                        // tab
    private TextView            sportTabTv, sleepTabTv;                                    // tab
    private ExpenseRecordAdapter expenseRecordAdapter;
    private RechargeRecordAdapter rechargeRecordAdapter;
    private View                back, empty;
    private ListView            listView;
    /**
     * Created in setListener, not onCreate; every worker thread runs login, one query and logout
     * on this single instance.
     */
    private SHReader            shReader;

    /**
     * Started before a recharge or invoice read and cancelled when the result or a business error
     * is handled, or from onTick once the GATT link is down; onFinish posts OVER_TIME.
     */
    private MyCountDownTimer    readCardCounter;
    /**
     * Total span given to readCardCounter with a tick of 1000, in the unit of millisUntilFinished,
     * so the counter runs 40 ticks before onFinish.
     */
    private int                 readCardCount     = 40000;

    private PointManager        pointManager;
    private OrderManager        orderManager;
    /**
     * Written by the getInvoices worker and read by getMessage when GET_INVOICE_SUCCESS is
     * handled.
     */
    private String invoice; // 领取发票的验证码
    /**
     * Card number from the launching intent, copied into every uploaded order and consumption
     * entity.
     */
    public String sCardID;
    /**
     * SEID from the launching intent; it is the login name, the source of the login password in
     * cardLogin, and an extra for RechargeSuccessActivity.
     */
    private String              sSEID;
    private LinearLayout        layout_ble_msg;
    private TextView            tvErrTips;
    /**
     * Passed unchanged to the reader's recharge and unsolved-order calls in RechargeRunnable.
     */
    private byte[] m_buffAppNo;                                     // 应用序列号

    @Override
    protected void handleEventMsg(Message msg)
    {
        super.handleEventMsg(msg);
        // Reacts to the codes posted by the worker threads in this class; codes not listed are
        // left to the superclass call above.
        switch (msg.what)
        {
            case DISMISS_LOADING:
                // msg.obj is the error text from a worker's catch block; the toast depends on
                // Utils.isNull, while the dialog is dismissed in every case.
                String toastMsg = (String) msg.obj;
                if (!Utils.isNull(toastMsg))
                {
                    Logger.d(toastMsg);
                    showToast(toastMsg);
                }
                dismissProgress();
                break;
            case SHOW_LOADING:
                showProgress("", (String) msg.obj);
                break;
            case RECHARGE_SUCCESS:
                dismissProgress();
                readCardCounter.cancel();
                // msg.obj is the order RechargeRunnable retried; its order number and the SEID are
                // passed to the success screen.
                BusinessOrder order = (BusinessOrder) msg.obj;
                Intent intent = new Intent(this, RechargeSuccessActivity.class);
                intent.putExtra("orderNo", order.getOrder());
                intent.putExtra("seid", sSEID);
                startActivity(intent);
                break;
            case RECHARGE_FAILED:
                dismissProgress();
                startActivity(new Intent(this, RechargeFailActivity.class));
                break;
            // These four codes take their values from BusRechargeFragment's constants and are only
            // logged here.
            case BusRechargeFragment.MSG_GETCONSUME_SUCCESS:
                Logger.e("消费积分:" + msg.obj);
                break;
            case BusRechargeFragment.MSG_GETCONSUME_FAIL:
                Logger.d("消费积分获取失败!");
                break;
            case BusRechargeFragment.MSG_UPLOADORDER_SUCCESS:
                Logger.d("消费订单状态上传成功!");
                break;
            case BusRechargeFragment.MSG_UPLOADORDER_FAIL:
                Logger.d("消费订单状态上传失败!");
                break;
            case GET_RECHARGE_START:
                showProgress("", "正在查询..");
                break;
            // Posted after every getBussinessOrders run, including runs where the query threw;
            // then rechareList still holds the previous or initial list, and that list is shown
            // and uploaded again.
            case GET_RECHARGE_SUCCESS:
                dismissProgress();
                readCardCounter.cancel();
                // setList is needed because the worker replaced rechareList with an object the
                // adapter does not hold yet; the list is then converted and uploaded.
                rechargeRecordAdapter.setList(rechareList);
                listView.setAdapter(rechargeRecordAdapter);
                rechargeRecordAdapter.notifyDataSetChanged();
                // uploadOrder
                parseBusinessOrder(rechareList);
                break;
            case GET_EXPENSE_START:
                showProgress("", "正在查询..");
                break;
            // Like GET_RECHARGE_SUCCESS, this follows every getCardAppRecords run, successful or
            // not, and sends the displayed records on for points.
            case GET_EXPENSE_SUCCESS:
                dismissProgress();
                readCardCounter.cancel();
                expenseRecordAdapter.setList(expenseList);
                listView.setAdapter(expenseRecordAdapter);
                expenseRecordAdapter.notifyDataSetChanged();
                // 上传获取积分
                parseConsumeRecord(expenseList);
                break;
            case GET_INVOICE_SUCCESS:
                dismissProgress();
                readCardCounter.cancel();
                SpannableStringBuilder messageBuilder = getMessage();
                Dialog dialog = DialogUtils.getNoticeDialog1(TransactionRecordActivity.this, messageBuilder, "知道了",
                        null);
                dialog.show();
                break;
            case GET_INVOICE_FAIL:
                dismissProgress();
                showToast("获取验证码失败");
                readCardCounter.cancel();
                break;
            case OVER_TIME:
                // Only a toast; the progress dialog stays open until another message dismisses it.
                showToast("读取手环超时");
                break;
        }
    }

    /**
     * 解析充值记录
     * @param orders
     */
    private void parseBusinessOrder(List<BusinessOrder> orders) {
        BusinessOrder order;
        RechargeOrderEntity orderEntity;
        List<RechargeOrderEntity> orderList = new ArrayList<>();
        orderList.clear();
        // Builds one RechargeOrderEntity per order, in list order; device address, card number and
        // user name are the same on every entity, and an empty input still reaches uploadOrder,
        // which then skips the upload.
        for (int i=0; i<orders.size(); i++) {
            order = orders.get(i);
            orderEntity = new RechargeOrderEntity();
            orderEntity.setDeviceCode(mBleProfile.getAddr());
            orderEntity.setCardNo(sCardID);
            orderEntity.setUserName(mUserEntity.getUserName());
            // The upload's order number is built from the serial number followed by the trade
            // time, and the trade-time string from the date followed by the time.
            orderEntity.setOrderNo(order.getSerialNo() + order.getTradeTime());
            orderEntity.setOrderStatus(order.getTradeState().toString().trim());
            orderEntity.setRechargeMoney(order.getAmount());
            orderEntity.setTradeTimeStr(order.getTradeDate() + order.getTradeTime());
            orderEntity.setGoodsDesc(order.getTradeDate());
            // The invoice status is turned into text by concatenating an empty string.
            orderEntity.setInvoiceState(order.getInvoiceStatus() + "");
            orderEntity.setRemarks(order.getTradeTime());
            orderList.add(orderEntity);
        }
        uploadOrder(orderList);
    }

    /**
     * 上传订单
     * @param orderList
     */
    private void uploadOrder(List<RechargeOrderEntity> orderList) {
        // An empty list is only logged; nothing is sent to the server.
        if (orderList.size() > 0) {
            String sValue = null;
            ObjectMapper mapper = new ObjectMapper(new JsonFactory());
            // NON_NULL inclusion drops bean fields whose value is null, and the disabled feature
            // drops null map values, so unset entity fields do not appear in the JSON.
            mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
            mapper.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
            try {
                // On an IOException sValue stays null, and that null is still passed to
                // orderManager.uploadOrder below.
                sValue = mapper.writeValueAsString(orderList);
            } catch (IOException e) {
                LogUtil.e("Java Object Trans Error:", e.getMessage());
            }
            Logger.e("UPLoad Order:" + sValue);
            // The JSON array is sent with the user name and token taken from mUserEntity.
            orderManager.uploadOrder(mUserEntity.getUserName(), mUserEntity.getToken(), sValue);
        } else {
            Logger.d("需要上传的订单数据为空!");
        }
    }

    /**
     * 解析消费记录
     */
    private void parseConsumeRecord(List<CardAppRecord> records) {
        CardAppRecord record;
        ConsPointEntity entity;
        List<ConsPointEntity> consumeList = new ArrayList<>();
        consumeList.clear();
        for (int i = 0; i < records.size(); i++) {
            record = records.get(i);
            entity = new ConsPointEntity();
            entity.setUserName(mUserEntity.getUserName());
            // The trans code is built from the trade number followed by the trade time.
            entity.setTransCode(record.getTradeNo() + record.getTradeTime());
            entity.setDeviceCode(mBleProfile.getAddr());
            entity.setMoney(record.getAmount());
            // City code and consume place are the same fixed literals for every record.
            entity.setCityCode("1121");
            entity.setCardNo(sCardID);
            entity.setConsumePlace("1");
            consumeList.add(entity);
        }
        consumePoint(consumeList);
    }

    /**
     * 上传消费记录
     * @param consumeList
     */
    private void consumePoint(List<ConsPointEntity> consumeList) {
        // Same serialisation settings and the same null-on-failure path as uploadOrder, but sent
        // through pointManager.
        if (consumeList.size() > 0) {
            String sValue = null;
            ObjectMapper mapper = new ObjectMapper(new JsonFactory());
            mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
            mapper.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
            try {
                sValue = mapper.writeValueAsString(consumeList);
            } catch (IOException e) {
                LogUtil.e("Java Object Trans Error:", e.getMessage());
            }
            Logger.e("Consume Point:" + sValue);
            pointManager.consumePoint(mUserEntity.getUserName(), mUserEntity.getToken(), sValue);
        } else {
            Logger.d("消费记录为空,未获得消费积分!");
        }
    }

    private SpannableStringBuilder getMessage()
    {
        String msg = "凭验证码" + invoice + "到光大银行上海任意网点领取发票";
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The red span starts after the 4-character prefix and ends 15 characters before the end,
        // the length of the fixed suffix, so it covers exactly the code. For a 6-character code
        // the text is 25 long and the span runs from 4 to 10.
        builder.setSpan(redSpan, 4, msg.length() - 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The three extras feed login (sSEID), the uploaded entities (sCardID) and the recharge
        // calls (m_buffAppNo); a missing sSEID makes cardLogin skip login.
        sSEID = getIntent().getStringExtra("sSEID");
        sCardID = getIntent().getStringExtra("sCardID");
        m_buffAppNo = getIntent().getByteArrayExtra("m_buffAppNo");
        // Both managers receive baseHandler; views, reader and counter are set up later, in
        // intLayout and setListener.
        orderManager = new OrderManager(this, baseHandler);
        pointManager = new PointManager(this, baseHandler);
        Logger.d("seid:" + sSEID);
    }

    /**
     * 获取充值记录
     */
    private void getBussinessOrders() {
        // The card read runs off the calling thread; the list and dialogs change only in
        // handleEventMsg, when the posted codes arrive.
        new Thread() {

            public void run()
            {
                super.run();
                // Prepares a Looper on this worker so code it calls may create a Handler here;
                // loop() is not called.
                Looper.prepare();
                List<EnumOrderStatus> enumOrderStatuses = new ArrayList<EnumOrderStatus>();
                enumOrderStatuses.add(EnumOrderStatus.hasPaid);
                enumOrderStatuses.add((EnumOrderStatus.success));
                enumOrderStatuses.add((EnumOrderStatus.failure));
                enumOrderStatuses.add((EnumOrderStatus.apilyForRefund));
                enumOrderStatuses.add((EnumOrderStatus.hasRefunded));
                enumOrderStatuses.add((EnumOrderStatus.refundFailure));
                enumOrderStatuses.add((EnumOrderStatus.payFailure));
                enumOrderStatuses.add(EnumOrderStatus.recharging);
                enumOrderStatuses.add(EnumOrderStatus.dubious);
                baseHandler.sendEmptyMessage(GET_RECHARGE_START);
                try {
                    // The counter starts before login, so its span covers login, query and logout
                    // together.
                    readCardCounter.start();
                    cardLogin();
                    rechareList = shReader.queryBusinessOrders(0, EnumBusinessOrderType.ORDER_TYPE_RECHARGE, null);
                } catch (BusinessException e) {
                    // On a business error the counter is stopped and the error description is
                    // shown; GET_RECHARGE_SUCCESS is still posted after the finally block.
                    readCardCounter.cancel();
                    baseHandler.obtainMessage(DISMISS_LOADING, e.getErrorMsg().getDesc()).sendToTarget();
                    e.printStackTrace();
                } catch (Exception e) {
                    // Other exceptions are only printed; the progress dialog closes when
                    // GET_RECHARGE_SUCCESS is handled.
                    e.printStackTrace();
                } finally {
                    try {
                        // Logout runs whether or not the query succeeded, and a failed logout is
                        // only printed.
                        cardLogout();
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }
                baseHandler.sendEmptyMessage(GET_RECHARGE_SUCCESS);
            }
        }.start();
    }

    /**
     * 获取验证码
     * @param businessOrder
     */
    public void getInvoices(final BusinessOrder businessOrder)
    {
        new Thread() {

            public void run()
            {
                super.run();
                Looper.prepare();
                // Progress text goes through SHOW_LOADING because views are changed only from
                // handleEventMsg.
                baseHandler.obtainMessage(SHOW_LOADING, "卡娃帮您努力申请...").sendToTarget();
                try
                {
                    cardLogin();
                    // Here login comes before the counter starts, unlike getBussinessOrders, so
                    // the time spent on login is not counted.
                    readCardCounter.start();
                    // The selected order's order number is exchanged for a token; a null or empty
                    // token counts as failure.
                    invoice = shReader.getInvoiceToken(businessOrder.getOrder());
                    if (invoice != null && !"".equals(invoice))
                    {
                        baseHandler.sendEmptyMessage(GET_INVOICE_SUCCESS);
                    }
                    else
                    {
                        baseHandler.sendEmptyMessage(GET_INVOICE_FAIL);
                    }
                }
                catch (BusinessException e)
                {
                    // A business error shows its description and does not post GET_INVOICE_FAIL.
                    readCardCounter.cancel();
                    baseHandler.obtainMessage(DISMISS_LOADING, e.getErrorMsg().getDesc()).sendToTarget();
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // Any other exception posts GET_INVOICE_FAIL, whose handling also cancels the
                    // counter.
                    baseHandler.sendEmptyMessage(GET_INVOICE_FAIL);
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        cardLogout();
                    }
                    catch (BusinessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 获取消费记录
     */
    private void getCardAppRecords() {
        new Thread() {

            public void run()
            {
                super.run();
                Looper.prepare();
                // This read does not start readCardCounter, so it cannot end in OVER_TIME;
                // GET_EXPENSE_SUCCESS still cancels the counter when handled.
                baseHandler.sendEmptyMessage(GET_EXPENSE_START);
                try {
                    cardLogin();
                    expenseList = shReader.getCardAppRecords();
                } catch (BusinessException e) {
                    baseHandler.obtainMessage(DISMISS_LOADING, e.getErrorMsg().getDesc()).sendToTarget();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        cardLogout();
                    } catch (BusinessException e) {
                        // If logout throws, this worker closes the card channel through ApduHelper
                        // instead.
                        ApduHelper.getInstance().closeCard();
                        e.printStackTrace();
                    }
                }
                // Posted even after an exception, so the list then shows whatever expenseList held
                // before.
                baseHandler.sendEmptyMessage(GET_EXPENSE_SUCCESS);
            }
        }.start();
    }

    @Override
    protected int getResID()
    {
        return R.layout.act_transaction_record;
    }

    @Override
    protected void intLayout()
    {
        sportTab = findViewById(R.id.sportTab);
        sleepTab = findViewById(R.id.sleepTab);
        sportTabTv = (TextView) findViewById(R.id.sportTabTv);
        sleepTabTv = (TextView) findViewById(R.id.sleepTabTv);
        back = findViewById(R.id.back);
        empty = findViewById(R.id.empty);
        layout_ble_msg = (LinearLayout) findViewById(R.id.layout_ble_msg);
        tvErrTips = (TextView) findViewById(R.id.tv_error_tips);
        listView = (ListView) findViewById(R.id.listview);
        // The empty view replaces the list whenever the current adapter has no rows.
        listView.setEmptyView(empty);
        // Both adapters start with the initial empty lists; later results reach them through
        // setList.
        rechargeRecordAdapter = new RechargeRecordAdapter(TransactionRecordActivity.this, rechareList);
        expenseRecordAdapter = new ExpenseRecordAdapter(TransactionRecordActivity.this, expenseList);
        // The recharge adapter is the default, matching the recharge query that onResume starts.
        listView.setAdapter(rechargeRecordAdapter);
    }

    /**
     * 登陆
     */
    private void cardLogin() throws Exception
    {
        // The password is ConvertUtil.encrypByMd5 of the SEID, upper-cased; with no SEID no login
        // is attempted, and the caller goes on to query without one.
        String sPasssWord = (sSEID == null) ? null : ConvertUtil.encrypByMd5(sSEID).toUpperCase();
        if (sSEID != null)
        {
            shReader.login(sSEID, sPasssWord);
        }
    }

    /**
     * 登出
     */
    private void cardLogout() throws BusinessException
    {
        // Called from every worker's finally block, including after a failed or skipped login.
        shReader.logout();
    }

    @Override
    protected void setListener()
    {
        sportTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRechargeTabView();
            }
        });
        sleepTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showExpenseTabView();
            }
        });
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        layout_ble_msg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                processMsgLayoutOnclick();
            }
        });

        // 初始化读卡接口
        shReader = new SHReader(new BleApduExternalHandler());
        // Ticks every 1000 over readCardCount; each tick cancels the counter once
        // isGatt_connect_on() is false, and onFinish posts OVER_TIME.
        readCardCounter = new MyCountDownTimer(readCardCount, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (!isGatt_connect_on())
                {
                    readCardCounter.cancel();
                }
            }

            @Override
            public void onFinish()
            {
                baseHandler.sendEmptyMessage(OVER_TIME);
            }
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The connection banner is refreshed first; the recharge query runs on every resume, but
        // only while the GATT link is up.
        processDeviceConn(layout_ble_msg, tvErrTips);
        if (isGatt_connect_on())
        {
            getBussinessOrders();
        }
    }

    /**
     * 显示充值记录
     */
    private void showRechargeTabView() {
        // Without a GATT link the tab click does nothing, not even the highlight change.
        if (isGatt_connect_on()) {
            sportTab.setBackgroundResource(R.drawable.sport_select);
            sleepTab.setBackgroundResource(R.drawable.sleep_notselect);
            sportTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.white));
            sleepTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.red_one));
            // A non-empty cached list is shown again without a card read; an empty or null list
            // triggers getBussinessOrders.
            if (rechareList != null && rechareList.size() > 0)
            {
                listView.setAdapter(rechargeRecordAdapter);
                rechargeRecordAdapter.notifyDataSetChanged();
            }
            else
            {
                getBussinessOrders();
            }
        }
    }

    /**
     * 显示消费记录
     */
    private void showExpenseTabView() {
        if (isGatt_connect_on()) {
            sportTab.setBackgroundResource(R.drawable.sport_notselect);
            sleepTab.setBackgroundResource(R.drawable.sleep_select);
            sportTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.red_one));
            sleepTabTv.setTextColor(getResources().getColor(com.androidcat.utilities.R.color.white));
            // Same cache rule as the recharge tab, but records are fetched through
            // getCardAppRecords.
            if (expenseList != null && expenseList.size() > 0)
            {
                listView.setAdapter(expenseRecordAdapter);
                expenseRecordAdapter.notifyDataSetChanged();
            }
            else
            {
                getCardAppRecords();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setGattConnectState(boolean isOn)
    { // Gatt连接状态（手环连接状态）处理
        // A dropped link closes any open progress dialog; the banner is refreshed in every case.
        if (!isOn)
        {
            dismissProgress();
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setBindState(boolean isOn)
    {
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setBleState(boolean isOn)
    {
        if (!isOn)
        {
            dismissProgress();
        }
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    @Override
    public void setNetworkState(boolean isOn)
    {
        processDeviceConn(layout_ble_msg, tvErrTips);
    }

    /**
     * 充值失败后再次充值
     * @param order 原订单
     */
    public void rechargeAgain(BusinessOrder order)
    {
        // Each call starts its own thread, and that thread runs no timeout counter.
        RechargeRunnable rechargeRunnable = new RechargeRunnable(order);
        new Thread(rechargeRunnable).start();
    }

    private class RechargeRunnable implements Runnable
    {
        /**
         * The order to retry; its trade state decides which reader call is made.
         */
        private BusinessOrder mOrder;

        public RechargeRunnable(BusinessOrder order)
        {
            this.mOrder = order;
        }

        @Override
        public void run()
        {
            baseHandler.obtainMessage(SHOW_LOADING, "正在圈存，请保持设备连接正常哦~").sendToTarget();
            try
            {
                cardLogin();
                boolean flag = false;
                // An unsettled order is completed with doUnsolvedOrder, where 0 means success; a
                // paid order is loaded again with recharge; any other state leaves flag false and
                // reports failure.
                if (EnumOrderStatus.unsettled.equals(mOrder.getTradeState()))
                {
                    int ret = shReader.doUnsolvedOrder(mOrder.getMainOrder(), m_buffAppNo);
                    if (ret == 0)
                    {
                        flag = true;
                    }
                    else
                    {
                        flag = false;
                    }
                }
                else if (EnumOrderStatus.hasPaid.equals(mOrder.getTradeState()))
                {
                    boolean bRecharge = shReader.recharge(mOrder.getMainOrder(), m_buffAppNo);
                    flag = bRecharge;
                }

                if (flag)
                {
                    // msg.obj carries the order so handleEventMsg can pass its order number on.
                    baseHandler.obtainMessage(RECHARGE_SUCCESS, mOrder).sendToTarget();
                    Logger.w("圈存成功！");
                }
                else
                {
                    Logger.w("圈存失败！");
                    baseHandler.obtainMessage(RECHARGE_FAILED, mOrder).sendToTarget();
                }
            }
            catch (BusinessException e)
            {
                String err = e.getErrorMsg().getDesc();
                baseHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
                e.printStackTrace();
            }
            catch (Exception e)
            {
                // getMessage can be null; handleEventMsg checks the text with Utils.isNull before
                // showing a toast and closes the dialog either way.
                String err = e.getMessage();
                baseHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
                e.printStackTrace();
            } finally
            {
                try
                {
                    cardLogout();
                }
                catch (BusinessException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

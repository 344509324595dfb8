/*
 * Drives a transit-card top-up on a BLE-connected wristband. It reads the card's face ID, app
 * number, SEID and balance, lets the user pick an amount, creates an order, hands the returned tn
 * to the UnionPay control, and after a successful payment writes the load to the card. All SDK
 * card calls in this class run on the read_card HandlerThread through m_hdCard. eventHandler
 * receives their outcome messages and updates views, dialogs and activities, so card fields,
 * objMainOrder and money_amount are shared by both threads. Each SDK session opens with cardLogin
 * and closes with cardLogout in a finally block.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.bean.PayOrder;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.cylalix.bleswiping.ui.activity.DeviceObserverActivity;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.RechargeFailActivity;
import cn.com.cylalix.bleswiping.ui.activity.RechargeSuccessActivity;
import cn.com.cylalix.bleswiping.ui.activity.TransactionRecordActivity;
import cn.com.cylalix.bleswiping.ui.entity.RechargeOrderEntity;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.ui.manager.BleApduExternalHandler;
import cn.com.cylalix.bleswiping.ui.manager.OrderManager;
import cn.com.cylalix.bleswiping.ui.manager.RechargeManager;
import cn.com.cylalix.bleswiping.ui.utils.DialogUtils;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.LogUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.bleswiping.widget.pulltorefresh.PullToRefreshLayout;
import cn.com.cylalix.cardlib.utils.reader.SHReader;
import cn.com.cylalix.jl.mohurd.bleswiping.R;

import com.androidcat.utilities.MyCountDownTimer;
import com.androidcat.utilities.Utils;
import com.androidcat.utilities.chars.CommonMethods;
import com.androidcat.utilities.chars.SecurityUtil;
import com.androidcat.utilities.log.Logger;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Registers itself as a state listener of its DeviceObserverActivity in onCreate and removes
 * itself in onDestroy. The host must be a DeviceObserverActivity, or the casts throw
 * ClassCastException.
 */
public class BusRechargeFragment extends BackHandledFragment implements
        IStateChangeListener {
	/**
	 * Holds the result of the latest m_mgFmsh.login call made in cardLogin.
	 */
	LoginInfo objLogin;
    /**
     * Order created by applyPay in createOrderRunnalble. Its id is what recharge and
     * doUnsolvedOrder load against and what RECHARGE_SUCCESS passes on, so it must be set before
     * any load runs.
     */
    MainOrder objMainOrder;


    /**
     * what codes for m_hdCard. MESSAGE_CARD_INFO carries the read mode in arg1, and
     * MESSAGE_RECHANGE carries the load reason code, boxed as an Integer, in obj.
     */
    private static final int MESSAGE_CARD_INFO = 0;
    private static final int MESSAGE_RECHANGE = 1;
    private View btUnconnectedView;//蓝牙未连接提示布局
    private LinearLayout btnPayConfirm;
    private RadioGroup rgMoney;
    private TextView balanceTv, cardNoTv;
    private View bottomMenu, canceView, okView;
    private LinearLayout cbIsYLPay;
    private EditText amountEt;
    private RadioButton button100, button200, button300, button400, button500, buttonOther;
    private TextView tv_confirm;
    private PullToRefreshLayout pf_layout;
    private TextView orderRecordView;
    
    private ToggleButton wx_choose;
    private ToggleButton yl_choose;
    private Dialog qcDailog, orderDailog;
    private InputMethodManager imm;

    /**
     * Set true when a card read finishes, whether it succeeded or failed.
     */
    boolean bIsCardInfoRead=false;
    boolean bIsReadCardTimeout=false;
    int readCardCount=30000;

    private MyCountDownTimer readCardCounter;
    private RechargeManager manager;

    /**
     * what codes for eventHandler. PAY_SUCCESS, DEALWITH_UNDONE_ORDER and DEALWITH_UNSETTLED_ORDER
     * are also passed as the obj of MESSAGE_RECHANGE to choose the load branch.
     */
    public static final int SHOW_LOADING = 1003;
    public static final int DISMISS_LOADING = 1002;
    public static final int PAY_SUCCESS = 1006;
    public static final int PAY_FAILED = 1007;
    public static final int RECHARGE_SUCCESS = 1008;
    public static final int RECHARGE_FAILED = 1009;
    public static final int CREATE_ORDER_SUCCESS = 1004;
    public static final int READ_CARDINFO_SUCCESS = 1005;
    public static final int DEALWITH_UNDONE_ORDER = 1010;
    public static final int DEALWITH_UNSETTLED_ORDER = 1011;
    public static final int READ_CARDINFO_FAIL = 1012;
    
    private String cardid;
    private String orderCode;
    /**
     * Upload result codes, which eventHandler only logs.
     */
    public static final int MSG_GETCONSUME_SUCCESS = 0x5080;
    public static final int MSG_GETCONSUME_FAIL = 0x5081;

    public static final int MSG_UPLOADORDER_SUCCESS = 0x5170;
    public static final int MSG_UPLOADORDER_FAIL = 0x5171;

    /**
     * Card balance in yuan, derived by setupView from m_nBalance. checkSum adds it to the entered
     * amount, so it is only meaningful after a card read.
     */
    double dBalance;
    
    /**
     * While true, the pay button shows a toast instead of creating an order. It is reset in
     * intLayout and set when DISMISS_LOADING carries the read-timeout text.
     */
    private boolean readInfoFlag;
    
    /**
     * Card data filled by getCardInfo on the card thread and read on the UI thread. m_buffSeid
     * also feeds cardLogin, so a card read must complete before a payment or load.
     */
    private String m_sCardID=null;//卡号
    private byte[] m_buffSeid=null;//buffSeid
    private byte[] m_buffAppNo=null;//AppNo
    /**
     * Balance in hundredths of a yuan, e.g. 4250 is shown as 42.5.
     */
    private int m_nBalance=0;//卡余额
    /**
     * Prefix of every SharedPreferences cache key, giving each wristband address its own cached
     * values. It is empty when mBleProfile is null.
     */
    private String m_sAddr = null;//蓝牙设备地址
    /**
     * Chosen top-up amount in yuan. It is sent to applyPay times 100 and added to m_nBalance the
     * same way after a load.
     */
    private double money_amount=30.0;//充值金额

    /**
     * Handler and thread for card work, created in initThread. Every SHReader call in this class
     * goes through them, so card I/O stays off the thread that runs eventHandler.
     */
    private Handler m_hdCard = null; // 卡处理消息队列
    private HandlerThread m_htCard = null; // 卡处理线程
    /**
     * SDK reader built on a BleApduExternalHandler. It provides the ID and balance reads, login,
     * order creation and the load calls.
     */
    private SHReader m_mgFmsh = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here lets setGattConnectState and setBleState toggle the not-connected
        // banner while this fragment lives.
        super.onCreate(savedInstanceState);
        ((DeviceObserverActivity) getActivity()).addListener(this);
       
    }

    @Override
    protected int getResID() {
        return R.layout.activity_bus_recharge;
    }

    @Override
    protected void intLayout() {
    	// Binds the views and builds the helpers. m_hdCard is created here by initThread, and the
    	// listeners and onResume that post to it depend on that.
    	pf_layout = (PullToRefreshLayout)mViewRoot.findViewById(R.id.refresh_view);
    	btUnconnectedView = mViewRoot.findViewById(R.id.btUnconnectedView);
        btnPayConfirm=(LinearLayout) mViewRoot.findViewById(R.id.pay_confirm);
        rgMoney=(RadioGroup) mViewRoot.findViewById(R.id.rgMoney);
        cbIsYLPay=(LinearLayout) mViewRoot.findViewById(R.id.cbIsYLPay);
        orderRecordView=(TextView) mViewRoot.findViewById(R.id.orderRecordView);
        tv_confirm=(TextView) mViewRoot.findViewById(R.id.tv_confirm);
        balanceTv=(TextView) mViewRoot.findViewById(R.id.balanceTv);
        cardNoTv=(TextView) mViewRoot.findViewById(R.id.cardNoTv);
        yl_choose=(ToggleButton) mViewRoot.findViewById(R.id.yl_choose);
        
        bottomMenu = mViewRoot.findViewById(R.id.bottom_menu);
        canceView = mViewRoot.findViewById(R.id.cancleView);
        okView = mViewRoot.findViewById(R.id.okView);
        amountEt = (EditText) mViewRoot.findViewById(R.id.amountEt);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        orderRecordView.setClickable(false);
        readInfoFlag = false;

        // OrderManager receives eventHandler, which handles the MSG_UPLOADORDER_* codes.
        orderManager = new OrderManager(getActivity(), eventHandler);
		
		initThread();
		manager = new RechargeManager();
		m_mgFmsh = new SHReader(new BleApduExternalHandler());
    }
    
    @Override
    protected void setListener() {
        btnPayConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Logged in: create the order on the card thread unless a read timeout was
            	// flagged. Logged out: require a wristband connection before opening login.
            	if (isLogin) {
                   if (readInfoFlag) {
                        showToast("卡信息读取失败，无法完成支付!");
                    } else {
			            //发起充值,并加载支付通道
                       m_hdCard.post(createOrderRunnalble);
                    }
                } else {
                    // Without a GATT connection there is no card to log in against, so only a
                    // toast is shown.
                    if (!((DeviceObserverActivity) getActivity()).isGatt_connect_on())
                        showToast("您尚未和手环建立连接哦，请先去绑定手环吧！");
                    else {
                        Intent intent = new Intent(getActivity(),LoginActivity.class);
                        startActivity(intent);
                    }
                }
        }
        });
        
        pf_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}

 	        @Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
 	           // arg1 = 1 makes getCardInfo re-read the balance from the chip while keeping the
 	           // cached IDs.
 	           m_hdCard.obtainMessage(MESSAGE_CARD_INFO,1,-1).sendToTarget();
			}
        });
        //充值记录查询
        orderRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Logger.d("orderRecord Button is Clicked");
                Intent intent = new Intent(getActivity(),TransactionRecordActivity.class);
                // The record screen needs the SEID. If it is empty or the wristband is
                // disconnected, the click does nothing.
                String sSeid=ConvertUtil.bytesToHex(m_buffSeid);
                if (Utils.isNull(sSeid))
                {
                }
                else if(((DeviceObserverActivity) getActivity()).isGatt_connect_on()){
                	sSeid=sSeid.toUpperCase();
                	// The SEID goes out in upper case, matching the form used for login and the
                	// cache.
                	intent.putExtra("sSEID", sSeid);
                	intent.putExtra("sCardID", m_sCardID);
                	intent.putExtra("m_buffAppNo", m_buffAppNo);
                    startActivity(intent);
                }

            }
        });
        
        //充值选择金额按钮事件
        button100 = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_100);
        // Each preset unchecks the other buttons by hand, sets money_amount and enables the
        // confirm button with the amount shown as an integer, e.g. 20.0 shows ¥20.
        button100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money_amount = 10.0;
                button200.setChecked(false);
                button300.setChecked(false);
                button400.setChecked(false);
                button500.setChecked(false);
                buttonOther.setChecked(false);
                tv_confirm.setText("确认支付¥"+(int)money_amount);
                btnPayConfirm.setClickable(true);
                tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
            }
        });
        button200 = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_200);
        button200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money_amount = 20.0;
                button100.setChecked(false);
                button300.setChecked(false);
                button400.setChecked(false);
                button500.setChecked(false);
                buttonOther.setChecked(false);
                tv_confirm.setText("确认支付¥"+(int)money_amount);
                btnPayConfirm.setClickable(true);
                tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
            }
        });
        button300 = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_300);
        button300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money_amount = 30.0;
                button100.setChecked(false);
                button200.setChecked(false);
                button400.setChecked(false);
                button500.setChecked(false);
                buttonOther.setChecked(false);
                tv_confirm.setText("确认支付¥"+(int)money_amount);
                btnPayConfirm.setClickable(true);
                tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
            }
        });
        button400 = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_400);
        button400.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money_amount = 40.0;
                button100.setChecked(false);
                button200.setChecked(false);
                button300.setChecked(false);
                button500.setChecked(false);
                buttonOther.setChecked(false);
                tv_confirm.setText("确认支付¥"+(int)money_amount);
                btnPayConfirm.setClickable(true);
                tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
            }
        });
        button500 = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_500);
        button500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money_amount = 50.0;
                button100.setChecked(false);
                button200.setChecked(false);
                button300.setChecked(false);
                button400.setChecked(false);
                buttonOther.setChecked(false);
                tv_confirm.setText("确认支付¥"+(int)money_amount);
                btnPayConfirm.setClickable(true);
                tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
            }
        });
        buttonOther = (RadioButton) mViewRoot.findViewById(R.id.rbAmount_other);
        // The custom amount unchecks the presets and opens the input sheet. money_amount keeps its
        // previous value until okView accepts a new one.
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button100.setChecked(false);
                button200.setChecked(false);
                button300.setChecked(false);
                button400.setChecked(false);
                button500.setChecked(false);
                showBottomMenu();
            }
        });
        
        // UnionPay is the only channel wired up here. Tapping its row just checks the toggle.
        cbIsYLPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	yl_choose.setChecked(true);
            }
        });

        // Tapping the sheet background counts as cancel: the custom choice is dropped and payment
        // stays disabled until an amount is chosen again.
        bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                hideBottomMenu();
                buttonOther.setChecked(false);
                tv_confirm.setText("请选择充值金额");
                btnPayConfirm.setClickable(false);
                tv_confirm.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        amountEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        });
        canceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                hideBottomMenu();
                buttonOther.setChecked(false);
                tv_confirm.setText("请选择充值金额");
                btnPayConfirm.setClickable(false);
                tv_confirm.setTextColor(getResources().getColor(R.color.gray));
            }
        });
        // checkNumber rejects non-numeric text, checkSum rejects totals with the balance of 1000
        // or more, and checkTen requires at least 10 and a multiple of 10. With balance 42.5,
        // input 950 gives 992.5 and passes, while 955 fails checkTen.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                hideBottomMenu();
                // An empty field resets the button to its disabled prompt state, the same as a
                // failed check.
                if(!Utils.isNull(amountEt.getText().toString())){
                    String amount=amountEt.getText().toString();
                    if (checkNumber(amount) && checkSum(Double.valueOf(amount)) && checkTen(Double.valueOf(amount))) {
                        money_amount = Double.valueOf(amount);
                        tv_confirm.setText("确认支付¥" + (int) money_amount);
                        btnPayConfirm.setClickable(true);
                        tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
                    } else {
                        showToast("输入的金额必须是100的整数倍，并且加上余额不能超过1000元哦！");
                        buttonOther.setChecked(false);
                        tv_confirm.setText("请选择充值金额");
                        btnPayConfirm.setClickable(false);
                        tv_confirm.setTextColor(getResources().getColor(R.color.gray));
                    }
                } else {
                    showToast("输入的金额为空！");
                    buttonOther.setChecked(false);
                    tv_confirm.setText("请选择充值金额");
                    btnPayConfirm.setClickable(false);
                    tv_confirm.setTextColor(getResources().getColor(R.color.gray));
                }

            }
        });
        

    }

    @Override
    protected void initModule() {

    }
    //http相关-----------------------------------
    private OrderManager orderManager;

    /**
     * Converts SDK business orders into upload entities tagged with the device address, card
     * number and user name, then hands the list to uploadOrder. The order number and trade time
     * string are built from the trade fields with the + operator.
     */
    private void parseBusinessOrder(BusinessOrder[] orders) {
        RechargeOrderEntity orderEntity;
        List<RechargeOrderEntity> orderList = new ArrayList<RechargeOrderEntity>();
        orderList.clear();
        for (int index = 0; index < orders.length; index++) {
        	BusinessOrder order = orders[index];
            orderEntity = new RechargeOrderEntity();
            orderEntity.setDeviceCode(mBleProfile.getAddr());
            orderEntity.setCardNo(m_sCardID);
            orderEntity.setUserName(mUserEntity.getUserName());
            orderEntity.setOrderNo(order.getSerialNo() + order.getTradeTime());
            orderEntity.setOrderStatus(order.getTradeState().toString().trim());
            orderEntity.setRechargeMoney(order.getAmount());
            orderEntity.setTradeTimeStr(order.getTradeDate() + order.getTradeTime());
            orderEntity.setGoodsDesc(order.getTradeDate());
            orderEntity.setInvoiceState(order.getInvoiceStatus()+"");
            orderEntity.setRemarks(order.getTradeTime());
            orderList.add(orderEntity);
        }
        uploadOrder(orderList);
    }

    private void uploadOrder(List<RechargeOrderEntity> orderList) {
        // An empty list sends nothing and is only logged.
        if (orderList.size() > 0) {
            // Jackson is set to leave out null properties and null map values, keeping the
            // uploaded JSON to filled fields. A serialization failure is only logged.
            ObjectMapper mapper = new ObjectMapper(new JsonFactory());
            mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
            mapper.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
            String sValue = null;
            try {
                sValue = mapper.writeValueAsString(orderList);
            } catch (IOException e) {
                LogUtil.e("Java Object Trans Error:", e.getMessage());
            }
            Logger.e("UPLoad Order:" + sValue);
            orderManager.uploadOrder(mUserEntity.getUserName(), mUserEntity.getToken(), sValue);
        } else {
            Logger.d("需要上传的订单数据为空!");
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment. Every UI change triggered from the card thread arrives here,
     * and any exception inside a case is caught and printed.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case MSG_UPLOADORDER_SUCCESS:
                        Logger.d("消费订单状态上传成功!");
                        break;
                    case MSG_UPLOADORDER_FAIL:
                        Logger.d("消费订单状态上传失败!");
                        break;
                    case SHOW_LOADING:
                        showProgress("", (String) msg.obj);
                        break;
                    case CREATE_ORDER_SUCCESS:
                        dismissProgress();
                        // The tn goes to the UnionPay control first. The business orders of
                        // objMainOrder are uploaded only when it carries at least one.
                        String tn = (String) msg.obj;
                        startPay(getActivity(), tn);
                       
                        BusinessOrder[] orders = objMainOrder.getBusinessOrders();
                        if(orders.length>=1) parseBusinessOrder(orders);
                        break;
                    case DISMISS_LOADING:
                        String toastMsg = (String) msg.obj;

                        // DISMISS_LOADING doubles as the error channel. A non-empty text is
                        // toasted, and the read-timeout text also blocks further payment through
                        // readInfoFlag.
                        if (!Utils.isNull(toastMsg)) {
                        	if (toastMsg.equals("读取卡信息超时，请确保设备连接正常！")) {
                                readInfoFlag = true;
                            }
                            Logger.d(toastMsg);
                            showToast(toastMsg);
                        }
                        dismissProgress();
                        break;
                    // Both read outcomes end the pull-to-refresh. Only success redraws the
                    // balance, card number and record link.
                    case READ_CARDINFO_SUCCESS:
                    	bIsCardInfoRead=true;//设置读取到卡信息
                        if (pf_layout != null) pf_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        dismissProgress();
                        
                        setupView();
                        break;
                    case READ_CARDINFO_FAIL:
                        bIsCardInfoRead=true;//设置读取到卡信息
                        dismissProgress();
                        String errsg = (String) msg.obj;
                        if (!Utils.isNull(errsg)) {
                            showToast(errsg);
                        }
                        if (pf_layout != null) pf_layout.refreshFinish(PullToRefreshLayout.FAIL);
                        break;
                    // Sent by onActivityResult. The load then runs on the card thread with
                    // PAY_SUCCESS as its reason code.
                    case PAY_SUCCESS:
                        dismissProgress();
                        //支付成功后开始圈存
                        m_hdCard.obtainMessage(MESSAGE_RECHANGE, PAY_SUCCESS).sendToTarget();
                        break;
                    case PAY_FAILED:
                    	dismissProgress();
                        showToast("支付失败！");
                    	break;
                    case RECHARGE_SUCCESS:
                        dismissProgress();
                        setupView();
		                //跳转到充值成功页面
		                Intent intent = new Intent(getActivity(),RechargeSuccessActivity.class);
		                // The success page gets the order id and the SEID as uppercase hex.
		                intent.putExtra("orderNo", objMainOrder.getId()); // 订单号
		                intent.putExtra("seid", ConvertUtil.bytesToHex(m_buffSeid).toUpperCase());
		                startActivity(intent);
                        break;
                    case RECHARGE_FAILED:
                        dismissProgress();
              	        Intent intent1 = new Intent(getActivity(),RechargeFailActivity.class);
                      	getActivity().startActivity(intent1);
                        break;
                    // Both unfinished-order cases ask the user before loading and pass msg.what on
                    // as the reason code.
                    case DEALWITH_UNDONE_ORDER:
                    case DEALWITH_UNSETTLED_ORDER:
                    	dismissProgress();
                    	showQcDialog(msg.what);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the card thread when the pay button is tapped. It logs in, asks the SDK for an order
     * of money_amount in hundredths (30.0 becomes 3000), and takes the third-party pay info of the
     * first pay order whose channel is UnionPay. If none matches, tn stays empty.
     */
    private Runnable createOrderRunnalble = new Runnable() {
        @Override
		public void run(){
        	eventHandler.obtainMessage(SHOW_LOADING, "正在发起支付...").sendToTarget();
        	try {
	        	cardLogin();
	            //通过调用SDK,申请交易订单
	        	objMainOrder = m_mgFmsh.applyPay((int)money_amount*100, m_buffAppNo);
	        	int channel=EnumRechargeMode.UNIONPAY.getId();
	        	String tn="";
                PayOrder[] payOrders = objMainOrder.getPayOrders();
                for (PayOrder payOrder : payOrders) {
                    if (payOrder.getChannel()!= channel) continue;
                    tn = payOrder.getThirdPayInfo();
                    break;
                }
	        	eventHandler.obtainMessage(CREATE_ORDER_SUCCESS, tn).sendToTarget();
        	} catch (BusinessException e) {
               // Error id 1106 means a questionable pending order exists. The user is offered the
               // transaction record screen instead of a new payment, and the early return still
               // runs cardLogout in finally.
               if ("1106".equals(e.getErrorMsg().getId())) {
                    orderDailog = DialogUtils.getNoticeDialog(getActivity(),
                            "您有一笔可疑订单，请前往订单详情页面查看，完成后续充值哦！", "立刻前往", "下次再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(),TransactionRecordActivity.class);
                                	intent.putExtra("sSEID", ConvertUtil.bytesToHex(m_buffSeid).toUpperCase());
                                	intent.putExtra("sCardID", m_sCardID);
                                	intent.putExtra("m_buffAppNo", m_buffAppNo);
                                	startActivity(intent);
                                    orderDailog.dismiss();
                                }
                            }, null);
                    orderDailog.show();
                    eventHandler.obtainMessage(DISMISS_LOADING, "").sendToTarget();
                    return;
                }
	        	// Other SDK errors surface their description as a toast through DISMISS_LOADING.
	        	String err=e.getErrorMsg().getDesc();
                eventHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
			} catch (Exception e) {
                eventHandler.obtainMessage(DISMISS_LOADING, e.getMessage()).sendToTarget();
				e.printStackTrace();
			}finally{
	        	// Logout runs on every path, so each order attempt is a complete login/logout
	        	// session.
	        	try {
	        		cardLogout();
				} catch (BusinessException e) {
					e.printStackTrace();
				}
	        } 
        }
    };
    
    /**
     * 调起银联支付控件，"01"代表向生产环境发起请求。
     *@return	int 银联控件的调用结果
     */
    public int startPay(Context context, String tn) {
    	
    	int nRet = UPPayAssistEx.startPay(context, null, null, tn, "01");
        // A return of -1 triggers installation of the UnionPay plugin, and the value is still
        // returned. The payment outcome is handled later in onActivityResult.
        if(nRet == -1) {
            //返回-1时安装银联支付控件
            UPPayAssistEx.installUPPayPlugin(context);
        } 
        
    	return nRet;
    }
    
    
    private void initThread() {
        // Starts the read_card thread and its handler. getCardInfo and recharge post a further
        // Runnable to this same handler, so the real work runs after the current message, still on
        // this thread.
        m_htCard = new HandlerThread("read_card");
        m_htCard.start();
        m_hdCard = new Handler(m_htCard.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MESSAGE_CARD_INFO:
					getCardInfo(msg.arg1);
                    break;
                case MESSAGE_RECHANGE:
	                // obj must be an Integer, which the cast unboxes. It is one of the
	                // eventHandler reason codes.
	                recharge((int)msg.obj);
                    break;
                }
            }
        };
    }
    //读卡函数----------------------
    private String getFaceID(boolean isFromCard) throws BusinessException {
    	// Cache-or-card read. It returns the face ID cached for m_sAddr unless isFromCard is true
    	// or the cache is empty; in those cases it reads from the card and overwrites the cache. A
    	// BusinessException from the reader reaches getCardInfo.
    	String sFaceID = SharedPreferencesTools.getPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_CARDID);
    	
    	if (isFromCard || Utils.isNull(sFaceID)) {
    		try {
    			//获取外显ID
        		sFaceID = m_mgFmsh.getFaceID();
            	SharedPreferencesTools.setPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_CARDID, sFaceID);
    		} catch (BusinessException e) {
    			throw e;
			}
    	}
    	
    	return sFaceID;
	}
    /**
     * Same cache policy as getFaceID. The app number is stored as hex and converted back to bytes
     * on a cache hit.
     */
    private byte[] getAppNo(boolean isFromCard) throws BusinessException {
    	byte[] buffAppNo = null;
    	String sAppNo =SharedPreferencesTools.getPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_APPNO);
        
    	if (isFromCard || Utils.isNull(sAppNo)) {
    		try {
        		buffAppNo = m_mgFmsh.getAppNo();
                sAppNo =  SecurityUtil.bytesToHexString(buffAppNo);
            	SharedPreferencesTools.setPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_APPNO, sAppNo);
    		} catch (BusinessException e) {
    			throw e;
			}
    	}else {
    		buffAppNo = SecurityUtil.hexToBytes(sAppNo);
    	}
    	
    	return buffAppNo;
	}
    /**
     * Same cache policy. The SEID is cached as uppercase hex and decoded back to bytes when served
     * from the cache.
     */
    private byte[] getSeid(boolean isFromCard) throws BusinessException {
    	byte[] buffSeid = null;
    	String sSeid =SharedPreferencesTools.getPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_SEID);
        
    	 if (isFromCard || Utils.isNull(sSeid)) {
    		 SecurityUtil.hexToBytes(sSeid);
    		 try {
    			//从芯片获取SEID
        		buffSeid = m_mgFmsh.getSeid4FmshChip();
        		sSeid= ConvertUtil.bytesToHex(buffSeid).toUpperCase();                             	
            	SharedPreferencesTools.setPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_SEID, sSeid);
    		} catch (BusinessException e) {
    			throw e;
			}
    	}else {
    		//使用缓存的SEID
    		buffSeid = SecurityUtil.hexToBytes(sSeid);
    	}
    	return buffSeid;
	}
    /**
     * Same cache policy. The balance is cached as a decimal string of hundredths and parsed back
     * with Integer.parseInt.
     */
    private int getBalance(boolean isFromCard) throws BusinessException {
    	int nBalance=0;
        
    	String sBalance=SharedPreferencesTools.getPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_BALANCE);
        
    	 if (isFromCard || Utils.isNull(sBalance)) {
    		 try {
    			 nBalance= m_mgFmsh.getBalance();
                 SharedPreferencesTools.setPreferenceValue(getActivity(), m_sAddr+SharedPreferencesTools.KEY_DEVICE_BALANCE, nBalance+"");
    		} catch (BusinessException e) {
    			throw e;
			}
    	}else {
    		nBalance=Integer.parseInt(sBalance);
    	}
    	return nBalance;
	}

    /**
     * tag 0 (from onResume) serves every value from the cache where present. tag 1 (from
     * pull-to-refresh) forces only the balance from the chip. Only tag 0 shows the loading dialog.
     */
    private void getCardInfo(int tag) {
    	m_hdCard.post(new Runnable() {
            @Override
            public void run() {
            	// Refreshed on each read so the cache keys follow the current device.
            	m_sAddr=(mBleProfile == null) ? ("") : (mBleProfile.getAddr());
            	try {
                    switch (tag)
                    {
                    case 0://0取数据库的蓝牙地址数据如果不存在就从卡里读
                        //显示读卡信息
                        eventHandler.obtainMessage(SHOW_LOADING, "读取手环信息...").sendToTarget();
                        m_sCardID=getFaceID(false);
                        m_buffAppNo=getAppNo(false);
                        m_buffSeid=getSeid(false);
                        m_nBalance=getBalance(false);	
                        break;
                    case 1://1强制从卡芯片中读取余额
                    	m_sCardID=getFaceID(false);
                        	m_buffAppNo=getAppNo(false);
                        	m_buffSeid=getSeid(false);
                    	m_nBalance=getBalance(true);
                        break;
                    }
					eventHandler.obtainMessage(READ_CARDINFO_SUCCESS, "获取手环信息成功").sendToTarget();
	                Logger.w("sCardID:"+m_sCardID+"--buffAppNo:"+ConvertUtil.bytesToHex(m_buffAppNo)+"--sSEID:"+ConvertUtil.bytesToHex(m_buffSeid)+"--nBalance:"+m_nBalance);
                } catch (BusinessException e) {
					eventHandler.obtainMessage(READ_CARDINFO_FAIL,e.getErrorMsg().getDesc()).sendToTarget();
				}
            }
        });
	}

    /**
     * 圈存：支付成功或处理未完成订单后，将订单金额写入卡中
     */
    private void recharge(final int tag){
    	// Shows the loading dialog, then posts the work to the card thread. PAY_SUCCESS and
    	// DEALWITH_UNDONE_ORDER call recharge on objMainOrder. DEALWITH_UNSETTLED_ORDER calls
    	// doUnsolvedOrder and counts a return of 0 as success. Any other tag leaves flag false and
    	// reports RECHARGE_FAILED.
    	eventHandler.obtainMessage(SHOW_LOADING,"正在圈存，请保持设备连接正常哦~").sendToTarget();
    	m_hdCard.post(new Runnable() {
            @Override
            public void run() {
            	try {
            		cardLogin();
            		boolean flag = false;
            		switch(tag){//pay_success or doUnsettledOrder
	            		case PAY_SUCCESS:
	            		case DEALWITH_UNDONE_ORDER:
	            			boolean bRecharge =  m_mgFmsh.recharge(objMainOrder.getId(),m_buffAppNo);
            				Logger.e("bRecharge="+bRecharge);
	            			flag = bRecharge ;
	            			break;
	            		case DEALWITH_UNSETTLED_ORDER:
        					int ret = m_mgFmsh.doUnsolvedOrder(objMainOrder.getId(),m_buffAppNo);
	            			if(ret==0){
	            				flag = true;
	            			}else{
	            				flag = false;
	            			}	
	            			break;
	            		}
	            			
            		if(flag){
            			/*圈存成功后按充值金额在本地累加余额*/
	            		m_nBalance = m_nBalance+(int)money_amount*100;//累加余额
        				SharedPreferencesTools.setPreferenceValue(getActivity(), mBleProfile.getAddr()+SharedPreferencesTools.KEY_DEVICE_BALANCE, m_nBalance+"");
            			eventHandler.obtainMessage(RECHARGE_SUCCESS,"圈存成功！").sendToTarget();
            			Logger.w("圈存成功！");
            		}else{
            			Logger.w("圈存失败！");
            			eventHandler.obtainMessage(RECHARGE_FAILED,"圈存失败！").sendToTarget();
            		}
            	} catch (BusinessException e) {
					String err=e.getErrorMsg().getDesc();
                    eventHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
                    e.printStackTrace();
				} catch (Exception e) {
					String err=e.getMessage();
                    eventHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
					e.printStackTrace();
				}finally{
                	try {
						cardLogout();
					} catch (BusinessException e) {
						e.printStackTrace();
					}
                }  
            }
    	});
    }
    
    /**
     * Same load logic as recharge, run on whichever thread executes it. After success it re-reads
     * the balance from the chip instead of adding money_amount.
     */
    private class RechargeRunnable implements Runnable{
        private int what;
        public RechargeRunnable(int what){
            this.what = what;
        }
        @Override
        public void run() {
        	eventHandler.obtainMessage(SHOW_LOADING,"正在圈存，请保持设备连接正常哦~").sendToTarget();
        	try {
        		cardLogin();
        		boolean flag = false;
        		switch(what){//pay_success or doUnsettledOrder
	        		case PAY_SUCCESS:
	        		case DEALWITH_UNDONE_ORDER:
	        			boolean bRecharge =  m_mgFmsh.recharge(objMainOrder.getId(),m_buffAppNo);
	        			flag = bRecharge ;
	        			break;
	        		case DEALWITH_UNSETTLED_ORDER:
    					int ret = m_mgFmsh.doUnsolvedOrder(objMainOrder.getId(),m_buffAppNo);
        				if(ret==0){
	        				flag = true;
	        			}else{
	        				flag = false;
	        			}	
	        			break;
	        		}
	        			
        		if(flag){
        			m_nBalance = m_mgFmsh.getBalance();
        			SharedPreferencesTools.setPreferenceValue(getActivity(), mBleProfile.getAddr()+SharedPreferencesTools.KEY_DEVICE_BALANCE, m_nBalance+"");
        			eventHandler.obtainMessage(RECHARGE_SUCCESS,"圈存成功！").sendToTarget();
        			Logger.w("圈存成功！");
        		}else{
        			Logger.w("圈存失败！");
        			eventHandler.obtainMessage(RECHARGE_FAILED,"圈存失败！").sendToTarget();
        		}
        	} catch (BusinessException e) {
				String err=e.getErrorMsg().getDesc();
                eventHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
                e.printStackTrace();
			} catch (Exception e) {
				String err=e.getMessage();
                eventHandler.obtainMessage(DISMISS_LOADING, err).sendToTarget();
				e.printStackTrace();
			}finally{
            	try {
					cardLogout();
				} catch (BusinessException e) {
					e.printStackTrace();
				}
            }  
        }
    }

    /**
     * Logs the SDK in with the SEID hex as user and the uppercased ConvertUtil.encrypByMd5 result
     * of it as password. It needs m_buffSeid from a completed card read and is declared to throw
     * Exception, so callers also catch generic errors.
     */
    private void cardLogin() throws Exception {
        String sSeid=ConvertUtil.bytesToHex(m_buffSeid).toUpperCase();
        String sPasssWord=ConvertUtil.encrypByMd5(sSeid).toUpperCase();
    	Logger.e("login:"+sSeid);
        if (sSeid != null) {
            objLogin = m_mgFmsh.login(sSeid, sPasssWord);
        }
    }

    private void cardLogout() throws BusinessException {
    	m_mgFmsh.logout();
    }
    
    /**
     * 用于显示已经有未知道状态的订单
     */
    private void showQcDialog(final int what) {
    	// Confirming sends MESSAGE_RECHANGE with the received what as reason code, so the load
    	// picks recharge or doUnsolvedOrder. Declining only closes the dialog.
    	qcDailog = DialogUtils.getNoticeDialog(getActivity(),
                "您有一笔订单尚未完成充值，是否现在开始充值？（请确保设备连接正常）",
                "现在就充", "过会再说",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qcDailog.dismiss();
                        m_hdCard.obtainMessage(MESSAGE_RECHANGE, what).sendToTarget();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        qcDailog.dismiss();
                    }
                });
        qcDailog.show();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void setupView() {
    	
    	 // Hundredths to yuan, e.g. 4250 / 100.0f = 42.5, then passed through
    	 // CommonMethods.getDouble2 before display.
    	 dBalance=m_nBalance / 100.0f;
    	 dBalance = CommonMethods.getDouble2(dBalance);
    	balanceTv.setText(""+dBalance);
    	if (Utils.isNull(m_sCardID)) {
			cardNoTv.setText("卡号获取失败，尝试下拉刷新");
		}else {
			cardNoTv.setText("No."+m_sCardID);
		}
    	
        // The record link is enabled only once a SEID is known, because that screen is opened with
        // it.
        if (Utils.isNull(ConvertUtil.bytesToHex(m_buffSeid))) {
            orderRecordView.setTextColor(getActivity().getResources().getColor(R.color.gray));
            orderRecordView.setClickable(false);
        } else {
            orderRecordView.setTextColor(getActivity().getResources().getColor(R.color.white));
            orderRecordView.setClickable(true);
        }
    }


    @Override
    public void onDestroy() {


        // Quitting the looper drops pending card messages, and later posts to m_hdCard no longer
        // run.
        if (m_htCard != null)
        {
        	m_htCard.getLooper().quit();
        	m_htCard = null;
        }
        
        pf_layout.destory ();

        super.onDestroy();

        ((DeviceObserverActivity) getActivity()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state and user are refreshed on each resume, since login happens in another
        // activity.
        isLogin = baseActivity.isLogin();
        mUserEntity = baseActivity.getmUserEntity();
        Logger.e("BusRechargeFragment onResumeLogin Status:" + isLogin);
        //根据已选金额更新支付按钮
        if (button100.isChecked()) {
            money_amount = 10.0;
            tv_confirm.setText("确认支付¥"+(int)money_amount);
            btnPayConfirm.setClickable(true);
            tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
        } else if (button200.isChecked()) {
            money_amount = 20.0;
            tv_confirm.setText("确认支付¥"+(int)money_amount);
            btnPayConfirm.setClickable(true);
            tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
        } else if (button300.isChecked()) {
            money_amount = 30.0;
            tv_confirm.setText("确认支付¥"+(int)money_amount);
            btnPayConfirm.setClickable(true);
            tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
        } else if (button400.isChecked()) {
            money_amount = 40.0;
            tv_confirm.setText("确认支付¥"+(int)money_amount);
            btnPayConfirm.setClickable(true);
            tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
        } else if (button500.isChecked()) {
            money_amount = 50.0;
            tv_confirm.setText("确认支付¥"+(int)money_amount);
            btnPayConfirm.setClickable(true);
            tv_confirm.setTextColor(getResources().getColor(R.color.red_one));
        } else {
            buttonOther.setChecked(false);
            tv_confirm.setText("请选择充值金额");
            btnPayConfirm.setClickable(false);
            tv_confirm.setTextColor(getResources().getColor(R.color.gray));
        }
        
        // A cache-first card read starts only while the wristband is connected; otherwise the
        // banner is shown.
        if(((DeviceObserverActivity) getActivity()).isGatt_connect_on()){
        	btUnconnectedView.setVisibility(View.GONE);
        	//读档
            if (m_hdCard!=null) {
                m_hdCard.obtainMessage(MESSAGE_CARD_INFO,0,-1).sendToTarget();
            }
        }
        else{
        	btUnconnectedView.setVisibility(View.VISIBLE);
        }
    }

    private void showBottomMenu() {
        amountEt.requestFocus();
        bottomMenu.setVisibility(View.VISIBLE);
        bottomMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ppwindow_show_anim));
    }
    private void hideBottomMenu() {
    	baseActivity.hideKeyboard();
        bottomMenu.setVisibility(View.GONE);
        bottomMenu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.ppwindow_hide_anim));
    }

    /**
     * Accepts digits with an optional fractional part, e.g. "50" and "50.5". It rejects signs,
     * "50." and empty text.
     */
    public boolean checkNumber(String inputNum) {
        Pattern p = Pattern.compile("^\\d+(\\.\\d+)?$");
        Matcher m = p.matcher(inputNum);
        return m.matches();
    }
    /**
     * Negative input fails. Otherwise dBalance and the input are added with BigDecimal and must
     * stay below 1000: 42.5 + 950 = 992.5 passes, 42.5 + 960 = 1002.5 fails.
     */
    public boolean checkSum(Double inputNum) {
        boolean alloted = false;
        if(inputNum < 0){
            alloted = false;
        } else {
        	String balance = String.valueOf(dBalance);//卡内余额（元），读卡后由setupView算出
        	BigDecimal b2 = new BigDecimal(inputNum);
        	double amt;
            if(!Utils.isNull(balance)){
            	BigDecimal b1 = new BigDecimal(balance);
            	amt = b1.add(b2).doubleValue();
            }else{
            	amt = b2.doubleValue();
            }
        	//充值后的总额须小于1000元
        	if(amt < 1000){
        		alloted = true;
        	}else{
                alloted = false;
        	}
        }
        return alloted;
    }
    /**
     * Requires at least 10 and an exact multiple of 10: 10 and 120 pass, 5 and 125 fail.
     */
    public boolean checkTen(Double inputNum) {
        boolean alloted = false;
        if(inputNum >= 10){
        	if(inputNum%10==0){
        		alloted = true;
        	}else{
        		alloted = false;
        	}
        }
        return alloted;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Reads the pay_result extra. "success" posts PAY_SUCCESS, any other value posts
        // PAY_FAILED, and a missing intent or bundle posts nothing.
        if(data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                String str = bundle.getString("pay_result");
                Logger.e("pay_result=" + str);
                if("success".equals(str)){
                	eventHandler.sendEmptyMessage(PAY_SUCCESS);
                }else{
                	eventHandler.sendEmptyMessage(PAY_FAILED);
                }
            }
        }
    }

	/**
	 * Losing the GATT link shows the banner and closes any loading dialog. Regaining it only hides
	 * the banner.
	 */
	@Override
	public void setGattConnectState(boolean isOn) {
		if(isOn){
			btUnconnectedView.setVisibility(View.GONE);
		} else{
			btUnconnectedView.setVisibility(View.VISIBLE);
            dismissProgress();
		}
	}
	@Override
	public void setBindState(boolean isOn){
	
	}
	/**
	 * Same handling as the GATT callback, driven by the Bluetooth adapter state.
	 */
	@Override
	public void setBleState(boolean isOn) {
		if(isOn){
			btUnconnectedView.setVisibility(View.GONE);
		} else{
			btUnconnectedView.setVisibility(View.VISIBLE);
            dismissProgress();
		}
	}

    /**
     * Regaining the network only closes the loading dialog; losing it changes nothing.
     */
    @Override
    public void setNetworkState(boolean isOn) {
        if (isOn) {
            dismissProgress();
        }
    }
}

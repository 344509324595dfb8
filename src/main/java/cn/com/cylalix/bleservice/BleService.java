/*
 * Android service that lets bound clients drive one BLE device through a binder: connect by
 * address, enable notifications on a characteristic, send bytes, and read back what notifications
 * deliver. A connection goes from connBle, to connectGatt posted on the main looper, to
 * onConnectionStateChange, which starts service discovery; hdBle enforces the connect and
 * disconnect timeouts. Writes are handed to the BleController held in m_ctrlBle. Each
 * write-completion callback makes it send the next 20-byte chunk, and each notification is
 * appended to its response buffer. Adapter, connection and GATT events are relayed to all
 * registered IBleCallback listeners through callback().
 */
package cn.com.cylalix.bleservice;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.com.cylalix.bleservice.entities.WorkDataEntity;
import cn.com.cylalix.bleservice.utils.ConvertUtil;

import java.util.UUID;

/**
 * BLE服务 BLE-蓝牙-低功耗通信 v4.3版本后支持BLE
 */
@TargetApi(18)
public class BleService extends Service {
    /**
     * 组件名称
     */
    private static final String TAG = "BleService";

    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIMEOUT = 15000;

    /**
     * 手机BLE状态
     */
    private int m_nBleSwitch = BluetoothAdapter.STATE_OFF;

    /**
     * 设备BLE连接状态
     */
    private int m_nBleState = 18;

    /**
     * 连接状态
     */
    private int m_nBleConnect = 18;

    /**
     * BLE适配器
     */
    private BluetoothAdapter m_adtBle = null;

    /**
     * BLE接口
     */
    private BluetoothGatt m_gattBle = null;

    /**
     * 回调接口
     */
    private RemoteCallbackList<IBleCallback> m_callbackBle = new RemoteCallbackList<IBleCallback>();

    /**
     * 广播接收
     */
    private BleReceiver m_brBle = new BleReceiver();

    /**
     * 线程
     */
    private HandlerThread m_htThread = null;

    /**
     * 异步执行指令
     */
    private Handler m_hdThread = null;

    /*
     * 控制蓝牙
     */

    /**
     * 缓存组件
     */
    private BleQueue m_bqBle = null;

    /**
     * 控制组件
     */
    private BleController m_ctrlBle = null;


    /**
     * 响应信息长度
     */
    private int m_nRespLen = 0;

    /**
     * 循环队列中蓝牙请求并响应
     */
    private Runnable runnWork = new Runnable() {

        // Posted to the work_data thread by setBleData. It drains the queue, starting one send per
        // entity.
        @Override
        public void run() {
            Log.e("tracer","runnWork");

            // Once the queue exists, the loop ends through the break when takeData finds it empty.
            while (null != m_bqBle) {
				/* 获取蓝牙发送数据 */
                WorkDataEntity objWorkData = m_bqBle.takeData();
                if (objWorkData == null) {
                    break;
                } else {
                    /* 控制数据 */

                    Log.e("tracer", objWorkData.getSvr()+"----"+ConvertUtil.bytesToHex(objWorkData.getData()));

                    // Each entity replaces m_ctrlBle, so write-completion and notification
                    // callbacks from then on go to the newest controller.
                    m_ctrlBle = new BleController(m_gattBle, objWorkData
                            .getSvr(), objWorkData.getWri());
                    // Only the first chunk is written here; later chunks are sent from
                    // onCharacteristicWrite.
                    m_ctrlBle.sendData(objWorkData.getData());
                }
            }
        }
    };

    /**
     * 蓝牙GATT回调事件
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * 连接变化事件
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The reporting gatt replaces the stored one, so later writes and disconnects target
            // this connection.
            m_gattBle = gatt;
            Log.v(TAG, "Enter onConnectionStateChange:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 取消连接超时消息
                hdBle.removeMessages(196609);

                // Nothing is reported until discovery has been requested. If the request cannot
                // start, the link is dropped through disconnBle, which arms the disconnect
                // timeout.
                if (gatt.discoverServices()) {
                    // State 22 is reported to listeners, and the worker thread is prepared so
                    // setBleData can post to it.
                    m_nBleState = 22;
                    callback(8193, m_nBleState);

                    initThread();

                } else {
                    disconnBle();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 取消断开超时消息
                hdBle.removeMessages(196610);
                // closeDevice releases the gatt, resets the state to 18 and reports it.
                closeDevice();
            }
            Log.v(TAG, "Leave onConnectionStateChange");
        }

        /**
         * 服务发现事件(通道和描述)
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery is relayed to listeners; a failure is logged and the
            // link stays up.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback(8194, null);
            } else {
                Log.e(TAG, "service discovery fail");
            }
        }

        /**
         * 写入通道事件
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String sUUID = characteristic.getUuid().toString();
            byte[] data = characteristic.getValue();

            Log.v(TAG, "onCharacteristicWrite:" + sUUID + "--"
                    + ConvertUtil.bytesToHex(data));

            // Each completed write pushes the next pending chunk, so chunks go out one per
            // callback. The write status is not consulted, and listeners get the UUID after the
            // next write is issued.
            if (m_ctrlBle != null) {
                m_ctrlBle.continueSend();
                callback(8195, sUUID);
            }

        }

        /**
         * 描述事件
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String sUUID = descriptor.getCharacteristic().getUuid().toString();
            Log.v(TAG, "onDescriptorWrite:" + sUUID);
            // Tells listeners that a descriptor write, such as the one enableNotify issues, has
            // finished, keyed by the characteristic UUID.
            callback(8196, sUUID);
        }

        /**
         * 读事件
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            String sUUID = characteristic.getUuid().toString();
            byte[] data = characteristic.getValue();
            // Reads are only logged; nothing is stored or relayed.
            Log.v(TAG, "onCharacteristicRead:" + sUUID + "--"
                    + ConvertUtil.bytesToHex(data));
        }

        /**
         * 主动推送事件
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String sUUID = characteristic.getUuid().toString();
            byte[] data = characteristic.getValue();
            Log.v(TAG, "onCharacteristicChanged:" + sUUID + "--"
                    + ConvertUtil.bytesToHex(data));

            // With no controller the pushed bytes are dropped. Otherwise they are appended to its
            // response, and listeners are told which characteristic changed so they can call
            // getResp.
            if (m_ctrlBle != null) {
                m_ctrlBle.setResp(data);

                callback(8197, sUUID);
            }

        }
    };

    /**
     * BLE连接消息处理
     */
    private Handler hdBle = new Handler() {
        /**
         * 消息处理
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 连接超时
                case 196609:
                    // msg.obj carries the value 18 that connBle attached, stored as the connection
                    // state before disconnecting.
                    m_nBleConnect = (Integer) msg.obj;
                    // A connect that has not reported within CONNECT_TIMEOUT (15000 ms) is dropped
                    // via disconnBle.
                    disconnBle();
                    break;
                // 断开超时
                case 196610:
                    // If no disconnect callback arrives in time, the gatt is closed anyway.
                    closeDevice();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // BLE硬件打开广播事件
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 绑定蓝牙事件
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 需要配对蓝牙事件
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // Registered for the service's whole lifetime and unregistered in onDestroy.
        registerReceiver(m_brBle, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The adapter is looked up only when the device has the LE feature; getBleAdapter yields
        // null while Bluetooth is off.
        if (hasBle()) {
            m_adtBle = getBleAdapter();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 绑定服务事件
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (hasBle()) {
            m_adtBle = getBleAdapter();
        }
        // Each bind returns a new stub, but all of them act on this service's shared fields.
        return new BleServiceImpl();
    }

    /**
     * 解绑服务事件
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 销毁服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(m_brBle);
    }

    /**
     * 是否支持BLE
     *
     * @return
     */
    private boolean hasBle() {
        boolean bHasBle = true;
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Integer.MIN_VALUE in m_nBleSwitch tells clients reading getBleSwitch that LE is
            // missing.
            m_nBleSwitch = Integer.MIN_VALUE;
            bHasBle = false;
        }
        return bHasBle;
    }

    /**
     * 获取蓝牙适配器
     *
     * @return
     */
    private BluetoothAdapter getBleAdapter() {
        BluetoothManager mgBle = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter adtBle = mgBle.getAdapter();
        // A missing adapter and a disabled one are both reported as STATE_OFF and returned as
        // null, so callers treat them alike.
        if (adtBle == null || !adtBle.isEnabled()) {
            m_nBleSwitch = BluetoothAdapter.STATE_OFF;
            m_nBleState = 18;
            adtBle = null;
        } else {
            m_nBleSwitch = BluetoothAdapter.STATE_ON;
            m_nBleState = 18;
        }
        return adtBle;
    }

    /**
     * 连接BLE设备
     *
     * @param address BLE地址
     * @return
     */
    private int connBle(String address) {
        Log.v(TAG, "Enter connBle");

        // 200 means the connection attempt was posted. The early returns are 4 while connecting, 1
        // for a null address, 0 without LE, 2 without an adapter and 3 without a device.
        int nCode = 200;

        // 正在连接
        if (m_nBleState == 19) {
            Log.v(TAG, "bluetooth is connecting");
            // A second call while the state is 19 returns without arming another timeout.
            return 4;
        } else {
            // State and timeout are set before the checks below, so after any early return the
            // timeout still fires and runs disconnBle.
            m_nBleState = 19;

            // 发送超时消息
            Message msg = new Message();
            msg.what = 196609;
            msg.obj = 18;
            hdBle.sendMessageDelayed(msg, CONNECT_TIMEOUT);
        }

        // 地址异常
        if (address == null) {
            Log.v(TAG, "address is null");
            return 1;
        }

        // 初始化
        if (m_adtBle == null) {
            if (!hasBle()) {
                Log.v(TAG, "bluetooth is error");
                return 0;
            }
            m_adtBle = getBleAdapter();
            if (m_adtBle == null) {
                Log.v(TAG, "adapter is null");
                return 2;
            }
        }

        // 建立设备
        final BluetoothDevice device = m_adtBle.getRemoteDevice(address);
        if (device == null) {
            Log.v(TAG, "it has not remote device");
            return 3;
        }

        // 连接设备
        Handler handler = new Handler(Looper.getMainLooper());
        // connectGatt is posted to the main looper, so this method returns before any connection
        // exists; the outcome arrives in onConnectionStateChange.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Any previous gatt is closed first, so only one client connection is kept.
                if (m_gattBle != null) {
                    m_gattBle.close();
                }
                // autoConnect false requests a direct connection attempt.
                m_gattBle = device.connectGatt(BleService.this, false,
                        gattCallback);
            }
        });

        Log.v(TAG, "Leave  connBle");

        return nCode;
    }

    /**
     * 使能通知特征（主动获取）
     *
     * @param sSvrUuid  服务UUID
     * @param sReadUuid 通知UUID
     * @return
     */
    private boolean enableNotify(String sSvrUuid, String sReadUuid) {
        Log.v(TAG, "Enter enableCharac");
        if (m_gattBle == null) {
            Log.e(TAG, "gatt is null");
            return false;
        }

        // Needs a gatt whose services have been discovered; otherwise the service lookup fails and
        // false is returned.
        BluetoothGattService bgSvr = m_gattBle
                .getService(UUID.fromString(sSvrUuid));
        if (bgSvr == null) {
            Log.e(TAG, "gatt service is null");
            return false;
        }

        BluetoothGattCharacteristic characteristicRead = bgSvr
                .getCharacteristic(UUID.fromString(sReadUuid));

        // The characteristic must have at least one descriptor, because the first one receives the
        // enable-notification value.
        if (characteristicRead == null
                || characteristicRead.getDescriptors() == null
                || characteristicRead.getDescriptors().size() <= 0) {
            Log.e(TAG, "characteristic read is null");
            return false;
        }

        // 通知
        BluetoothGattDescriptor descriptor = characteristicRead
                .getDescriptors().get(0);
        if (descriptor == null) {
            Log.e(TAG, "descriptor is null");
            return false;
        } else {
            // Local delivery is enabled first, then the descriptor write tells the device. Its
            // completion comes back in onDescriptorWrite.
            m_gattBle.setCharacteristicNotification(characteristicRead, true);
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            m_gattBle.writeDescriptor(descriptor);

            Log.v(TAG, "Leave enableCharac");
        }

        // true means the descriptor write was requested, not that it completed.
        return true;
    }

    /**
     * 断开BLE设备
     */
    private void disconnBle() {
        Message msg = new Message();
        msg.what = 196610;

        // With a gatt, the disconnect timeout is armed before disconnect() so closeDevice still
        // runs if no callback comes. Without one, the message is sent at once and closeDevice runs
        // through the handler.
        if (m_gattBle != null) {
            hdBle.sendMessageDelayed(msg, CONNECT_TIMEOUT);
            m_gattBle.disconnect();
        } else {
            hdBle.sendMessage(msg);
        }
    }

    /**
     * 关闭BLE设备连接
     */
    private void closeDevice() {
        Log.v(TAG, "Enter closeDevice");
        if (m_gattBle != null) {
            m_gattBle.close();
            m_gattBle = null;
        }
        // The state is reset and reported whether or not a gatt existed, so listeners always get
        // an update.
        m_nBleState = 18;
        callback(8193, m_nBleState);
        Log.v(TAG, "Leave closeDevice");
    }

    /**
     * 初始化线程
     */
    private void initThread() {
        // The work_data thread and its handler are created once and reused across connections.
        if (m_htThread == null) {
            m_htThread = new HandlerThread("work_data");
            m_htThread.start();
        }
        if (m_hdThread == null && m_htThread != null) {
            // HandlerThread.getLooper waits until the started thread has its looper ready.
            m_hdThread = new Handler(m_htThread.getLooper());
        }
    }

    /**
     * 发送数据处理
     *
     * @param sSvrUuid 服务UUID
     * @param sWriUuid 写特征UUID
     * @param arrData  发送数据
     */
    private void setBleData(String sSvrUuid, String sWriUuid, byte[] arrData) {
        // The queue is created on the first send.
        if (m_bqBle == null) {
            m_bqBle = new BleQueue();
        }

        // 存放数据
        WorkDataEntity objWorkData = new WorkDataEntity();
        objWorkData.setSvr(sSvrUuid);
        objWorkData.setWri(sWriUuid);
        objWorkData.setData(arrData);

        Log.e("tracer2", m_bqBle + "---" + objWorkData.getSvr());

        if (objWorkData != null) {
            m_bqBle.putData(objWorkData);
        }

        Log.e("tracer3", m_bqBle + "---" + objWorkData.getSvr());
        // Needs initThread to have run, which happens on a connection. Each call posts runnWork
        // again, and one run drains everything queued so far.
        Handler myHandler = new Handler(m_htThread.getLooper());
        myHandler.post(runnWork);
    }

    /**
     * 回调同步监控
     *
     * @param nWhat
     * @param objValue
     */
    private synchronized void callback(int nWhat, Object objValue) {
        // Synchronized so the binder, GATT and receiver threads never broadcast at once, since
        // RemoteCallbackList allows one broadcast at a time.
        if (m_callbackBle == null) {
            return;
        }

        try {
            // beginBroadcast must be paired with finishBroadcast, hence the finally block.
            final int nLen = m_callbackBle.beginBroadcast();
            for (int i = 0; i < nLen; i++) {
                // nWhat picks the listener method and the cast of objValue: String for UUID
                // events, Integer for switch and state, and no argument for 8194.
                switch (nWhat) {
                    case 8197:
                        m_callbackBle.getBroadcastItem(i).onCharacteristicChanged(
                                (String) objValue);
                        break;
                    case 8192:
                        m_callbackBle.getBroadcastItem(i).setBleSwitch(
                                (Integer) objValue);
                        break;
                    case 8195:
                        m_callbackBle.getBroadcastItem(i).onCharacteristicWrite(
                                (String) objValue);
                        break;
                    case 8196:
                        m_callbackBle.getBroadcastItem(i).onDescriptorWrite(
                                (String) objValue);
                        break;
                    case 8194:
                        m_callbackBle.getBroadcastItem(i).onServicesDiscovered();
                        break;
                    case 8193:
                        m_callbackBle.getBroadcastItem(i).setBleState(
                                (Integer) objValue);
                        break;
                    default:
                        break;
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from one listener ends the loop, so later listeners miss this
            // event.
            Log.e(TAG, "call back fail");
        } finally {
            m_callbackBle.finishBroadcast();
        }
    }

    /**
     * 广播接收
     */
    private class BleReceiver extends BroadcastReceiver {
        /** 组件名称 */
        private static final String TAG = "BleReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            Log.v(TAG, "action=" + sAction);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(sAction)) {
                // Integer.MIN_VALUE is stored when the intent lacks the state extra.
                m_nBleSwitch = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                callback(8192, m_nBleSwitch);

                // Turning Bluetooth off disconnects any device through disconnBle.
                if (m_nBleSwitch == BluetoothAdapter.STATE_OFF) {
                    disconnBle();
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                    .equals(sAction)) {
                BluetoothDevice objBle = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond state changes are only logged.
                switch (objBle.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d(TAG, "bound none");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(TAG, "bonding");
                        break;

                    default:
                        break;
                }
            } else if (sAction.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				/* 蓝牙需要配对 */
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.v(TAG, device.getAddress() + " is paring");
                // On API 18 or newer, each pairing request is answered by calling createBond.
                if (Build.VERSION.SDK_INT >= 18) {
                    device.createBond();
                }
            }
        }

    }

    /**
     * BLE服务接口
     */
    public class BleServiceImpl extends IBleService.Stub {

        @Override
        public int getBleState() throws RemoteException {
            return m_nBleState;
        }

        @Override
        public int getBleSwitch() throws RemoteException {
            return m_nBleSwitch;
        }

        @Override
        public int connect(String sAddress) throws RemoteException {
            // Runs on a binder thread; connBle posts the real connect to the main looper.
            return connBle(sAddress);
        }

        @Override
        public void disconnect() throws RemoteException {
            Log.v(TAG, "Enter disconnect");
            disconnBle();
            Log.v(TAG, "Leave disconnect");
        }

        @Override
        public boolean registerCallback(IBleCallback cb)
                throws RemoteException {
            Log.v(TAG, "registerCallback:" + cb);
            // Null callbacks are rejected before reaching the list.
            return (cb != null) ? m_callbackBle.register(cb) : false;
        }

        @Override
        public boolean unregisterCallback(IBleCallback cb)
                throws RemoteException {
            Log.v(TAG, "Enter unregisterCallback");
            if (cb != null) {
                return m_callbackBle.unregister(cb);
            } else {
                Log.v(TAG, "Leave unregisterCallback");
                return false;
            }
        }

        @Override
        public boolean enableCharac(String sSvrUuid, String sReadUuid)
                throws RemoteException {
            boolean bEnable = enableNotify(sSvrUuid, sReadUuid);

            // 失败断开
            if (!bEnable) {
                // A failed enable drops the connection, so the client has to connect again.
                disconnect();
            }

            return bEnable;
        }

        @Override
        public boolean sendData(String sSvrUuid, String sWriUuid, byte[] arrData)
                throws RemoteException {
            // Each call replaces m_ctrlBle, so later write callbacks and notifications go to this
            // controller, and any earlier response can no longer be read through getResp.
            m_ctrlBle = new BleController(m_gattBle, sSvrUuid, sWriUuid);
            if (m_ctrlBle == null) {
                return false;
            } else {
                // Only the first chunk is written now; true means the send started, not that it
                // finished.
                m_ctrlBle.sendData(arrData);
                return true;
            }
        }

        @Override
        public byte[] getResp() throws RemoteException {
            // Returns the bytes gathered from notifications since this controller was made or last
            // cleared.
            if (m_ctrlBle == null) {
                return null;
            } else {
                return m_ctrlBle.getResp();
            }
        }

        @Override
        public void cleanResp() throws RemoteException {
            if (m_ctrlBle != null) {
                m_ctrlBle.cleanResp();
            }
        }

    }

}

/*
 * Splits outgoing bytes into chunks of at most 20 bytes and writes them one at a time to a GATT
 * write characteristic, and gathers incoming notification bytes into a response buffer. sendData
 * starts a transfer by writing the first chunk. Each later chunk goes out only when continueSend
 * is called again, which the service does from its write-completion callback. The pending chunk
 * list and the response buffer are the state these methods share, guarded by the instance lock.
 */
package cn.com.cylalix.bleservice;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import cn.com.cylalix.bleservice.consts.CommonConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * v4.3版本后支持BLE
 */
@TargetApi(18)
public class BleController {
	/** 组件名称 */
	private static final String TAG = "BleController";

	/** 最大长度 */
	private static final int MAX_LENGTH = 20;

	/** BLE接口 */
	private BluetoothGatt m_gattBle = null;

	/** 写特征 */
	private BluetoothGattCharacteristic m_charaWrite = null;

	/** 拆分数据 */
	private List<byte[]> m_lstData = null;

	/** 响应结果 */
	private byte[] m_arrResp = null;

	/**
	 * 构造函数
	 * 
	 * @param gatt
	 */
	protected BleController(BluetoothGatt gatt, String sSvrUuid, String sWriUuid) {
		// If the gatt is null or the service UUID is not found, the write characteristic stays
		// null.
		if (gatt != null) {
			m_gattBle = gatt;
			BluetoothGattService gattService = gatt.getService(UUID.fromString(sSvrUuid));
			if (gattService != null) {
				m_charaWrite = gattService.getCharacteristic(UUID.fromString(sWriUuid));
			}
		}
	}

	/**
	 * 拆分数据
	 * 
	 * @param data
	 * @return
	 */
	private List<byte[]> splitData(byte[] data) {
		int nLen = data.length;
		// Example: 45 bytes gives nCount 2, so the loop adds [0,20) and [20,40) and the check
		// below adds the 5-byte tail [40,45). Empty input yields an empty list.
		int nCount = nLen / MAX_LENGTH;

		List<byte[]> lstData = new ArrayList<byte[]>();

		for (int i = 0; i < nCount; i++) {
			lstData.add(Arrays.copyOfRange(data, i * MAX_LENGTH, (i + 1) * MAX_LENGTH));
		}

		if ((nLen % MAX_LENGTH) > 0) {
			lstData.add(Arrays.copyOfRange(data, nCount * MAX_LENGTH, nLen));
		}

		return lstData;
	}

	/**
	 * 发送数据初始化
	 * 
	 * @param data
	 */
	protected synchronized void sendData(byte[] data) {
		// A new payload is split only when nothing is pending; otherwise this call just writes the
		// next pending chunk.
		if (m_lstData == null || m_lstData.size() == 0) {
			m_lstData = splitData(data);
		}
		continueSend();
	}

	/**
	 * 后续发送
	 */
	protected synchronized void continueSend() {
		if (m_lstData != null && m_lstData.size() != 0) {

			// The head chunk is written and then dropped, so the next continueSend sends the one
			// after it.
			m_charaWrite.setValue(m_lstData.get(0));
			m_gattBle.writeCharacteristic(m_charaWrite);

			if (m_lstData.size() > 1) {
				m_lstData.remove(0);
			} else {
				m_lstData.clear();
			}
		}
	}

	/**
	 * 设置响应结果
	 * 
	 * @param data
	 */
	protected synchronized void setResp(byte[] data) {
		// arrTemp is a fresh copy of the incoming bytes, which mergeData combines with the buffer
		// gathered so far.
		byte[] arrTemp = Arrays.copyOfRange(data, 0, data.length);
		m_arrResp = CommonConst.mergeData(m_arrResp, arrTemp);
	}

	/**
	 * 获取响应结果
	 * 
	 * @return
	 */
	protected synchronized byte[] getResp() {
		return m_arrResp;
	}

	/**
	 * 清空响应缓存
	 */
	protected void cleanResp() {
		m_arrResp = null;
	}
}

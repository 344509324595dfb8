/*
 * Holds pending write jobs in a bounded FIFO of capacity 20 and logs each entity's data as hex
 * when it goes in and comes out. Every method locks the instance.
 */
package cn.com.cylalix.bleservice;

import android.util.Log;

import cn.com.cylalix.bleservice.entities.WorkDataEntity;
import cn.com.cylalix.bleservice.utils.ConvertUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/*
 * 队列缓存
 */
public class BleQueue {
	/** 组件名称 */
	private static final String TAG = "BleQueue";

	/** 队列大小 */
	private int m_nQueueSize = 20;

	/** 阻塞队列 */
	private BlockingQueue<WorkDataEntity> m_bqBleData = null;

	/** 构造函数 */
	public BleQueue() {
		if (m_bqBleData == null) {
			m_bqBleData = new ArrayBlockingQueue<WorkDataEntity>(m_nQueueSize);
		}
	}

	/**
	 * 存放数据
	 */
	public synchronized void putData(WorkDataEntity objData) {

		Log.e("putData",ConvertUtil.bytesToHex(objData.getData()));

		// offer does not block. When 20 entries are already waiting it returns false and this
		// entity is dropped.
		m_bqBleData.offer(objData);
		Log.e("putData1",ConvertUtil.bytesToHex(objData.getData()));
	}

	/**
	 * 获取数据
	 */
	public synchronized WorkDataEntity takeData() {
		// poll returns null at once when the queue is empty, which is what ends the service's
		// worker loop.
		WorkDataEntity objBleData = m_bqBleData.poll();

		if (objBleData != null) {
			Log.e("takeData",ConvertUtil.bytesToHex(objBleData.getData()));
		}

		return objBleData;
	}

	/**
	 * 移除内容
	 */
	public synchronized void clear() {
		m_bqBleData.clear();
	}
}

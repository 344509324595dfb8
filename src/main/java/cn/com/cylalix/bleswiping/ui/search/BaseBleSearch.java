/*
 * Base for Bluetooth scanners: subclasses start and stop a scan and report each found device to
 * m_lsnDevice.
 */
package cn.com.cylalix.bleswiping.ui.search;

import cn.com.cylalix.bleswiping.ui.listener.IDeviceListener;

//蓝牙扫描器的抽象
public abstract class BaseBleSearch {

	protected IDeviceListener m_lsnDevice = null;
	
	public abstract boolean startScan();//打开扫描
	
	public abstract boolean stopScan();//关闭扫描

}

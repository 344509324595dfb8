/*
 * Routes UI requests to a bound BLE service held in the static field m_srvBle and turns each
 * remote call into a plain return value. Every method is synchronized on the class, so calls from
 * different threads reach the service one at a time. Each method returns a fixed default (false,
 * null, 10 or 18) when the field is null or the call throws RemoteException. The send methods also
 * require getBleState to report 22, and they look up service and characteristic identifiers from
 * BleManager before forwarding the bytes.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.os.RemoteException;

import cn.com.cylalix.bleservice.IBleCallback;
import cn.com.cylalix.bleservice.IBleService;
import cn.com.cylalix.slmlib.BleManager;
import cn.com.cylalix.slmlib.entities.ServicePropEntity;

public class ServiceManager {
	private static final String TAG = "BleManager";
	
	/**
	 * Every method reads this field, and while it is null each call skips the service and returns
	 * its default.
	 */
	public static IBleService m_srvBle = null;
	
	//注册server回调
	public synchronized static boolean registerCallback (IBleCallback cb) {
		boolean bResult = false;
		
		// With no service there is nothing to register with, so false comes back without a remote
		// call.
		if (m_srvBle == null) return bResult;
		
		try {
			bResult = m_srvBle.registerCallback (cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	//取消注册server回调
	public synchronized static boolean unregisterCallback (IBleCallback cb) {
		boolean bResult = false;
		if (m_srvBle == null) return bResult;
		
		try {
			bResult = m_srvBle.unregisterCallback (cb);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	//获取蓝牙开关状态
	public synchronized static int getBleSwitch () {
		// Callers get 10 when no service is set or the remote call fails; in that case the value
		// does not come from the service.
		int nSwitch = 10;
		if (m_srvBle != null) {
			try {
				nSwitch = m_srvBle.getBleSwitch();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nSwitch;
	}
	
	//获取蓝牙连接状态
	public synchronized static int getBleState () {
		// Uses the same fallback pattern as getBleSwitch, with 18 as the default. The send methods
		// compare this result with 22, so a missing service also blocks sending.
		int nState = 18;
		if (m_srvBle != null) {
			try {
				nState = m_srvBle.getBleState ();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nState;
	}
	
	//请求连接指定蓝牙地址
	public synchronized static int connect (String sBleAddr) {
		int nState  = 18;
		if (m_srvBle != null) {
			try {
				nState = m_srvBle.connect (sBleAddr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nState;
	}
	
	public synchronized static boolean disconnect () {
		boolean bResult = false;
		if (m_srvBle != null) {
			try {
				m_srvBle.disconnect ();
				// true only means the remote call returned without a RemoteException.
				bResult = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}
	
	//使能指定属性的接受响应数据的特征
	public synchronized static boolean enableCharac (String accService, String accRead) {
		boolean bResult = false;
		if (m_srvBle == null) return bResult;
		
		try {
			bResult = m_srvBle.enableCharac (accService, accRead);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	//向指定蓝牙属性发送数据
	public synchronized static boolean sendBleData (byte[] arrData) {
		boolean bResp = false;
		
		// getBleState is also synchronized static, and calling it here works because the class
		// monitor is reentrant. Any state other than 22, including the default 18 from a failed
		// call, returns false before BleManager is touched.
		if (arrData == null || m_srvBle == null || ServiceManager.getBleState() != 22) return bResp;
		
		try {
			BleManager mgBle = BleManager.getInstance();
			ServicePropEntity objProp = mgBle.getBleChara();
			
			bResp = m_srvBle.sendData (objProp.getSrv(), objProp.getWri(), arrData);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bResp;
	}
	
	//发送SE指令
	public synchronized static boolean sendSEData (byte[] arrData) {
		boolean bResp = false;
		if (arrData == null || m_srvBle == null || ServiceManager.getBleState() != 22) return bResp;
		
		try {
			BleManager mgBle = BleManager.getInstance();
			// SE commands use the characteristic from getSeChara but the same write identifier
			// getter as sendBleData.
			ServicePropEntity objProp = mgBle.getSeChara();
			
			bResp = m_srvBle.sendData(objProp.getSrv(), objProp.getWri(), arrData);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bResp;
	}
	
	/**
	 * Returns null when there is no service or the call fails, so callers must check for null
	 * before reading bytes.
	 */
	public synchronized static byte[] getResp () {
		byte[] arrResp = null;
		if (m_srvBle != null) {
			try {
				arrResp = m_srvBle.getResp();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return arrResp;
	}
	
	public synchronized static void cleanResp () {
		if (m_srvBle != null) {
			try {
				m_srvBle.cleanResp();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized static boolean sendSeData(byte[] arrData) {
		boolean bResult = false;
		if (arrData != null && m_srvBle != null && ServiceManager.getBleState() == 22) {
			
			try {
				BleManager mgBle = BleManager.getInstance();
				ServicePropEntity objProp = mgBle.getSeChara();
				bResult = m_srvBle.sendData (objProp.getSrv(), objProp.getWri(), arrData);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
		}
		return bResult;
	}

	public synchronized static boolean sendUpgradeControl(byte[] arrData) {
		boolean bResp = false;
		
		if (arrData != null && m_srvBle != null && ServiceManager.getBleState() == 22) {
	        try {
	        	BleManager mgBle = BleManager.getInstance();
				ServicePropEntity objProp = mgBle.getUpgradeChara();
				
				// Unlike the other senders, this passes the characteristic's read identifier,
				// getRead, as the target. sendUpgradeData uses getWri of the same entity.
				bResp = m_srvBle.sendData (objProp.getSrv(), objProp.getRead(), arrData);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
	    }
		
		return bResp;
	}


	public synchronized static boolean sendUpgradeData(byte[] arrData) {
		boolean bResp = false;
	    if (arrData != null && m_srvBle != null && ServiceManager.getBleState() == 22) {
	        //发送数据
	        try {
	            BleManager mgBle = BleManager.getInstance();
	            ServicePropEntity objProp = mgBle.getUpgradeChara();
	            
	            bResp = m_srvBle.sendData (objProp.getSrv(), objProp.getWri(), arrData);
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        } catch (NullPointerException e) {
	        	e.printStackTrace();
	        }
	    }
	    return bResp;
	}
	
}

package cn.com.cylalix.bleswiping.ui.profile;

import java.io.Serializable;

/**
 * The bound band: name, MAC address (with colons) and signal strength. Stored as "BleProfile"
 * and passed as the extra "objBle"; no address means no band is bound.
 */
public class BleProfile implements Serializable {

	private String name;
	private String addr;
	private int rssi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

}

package cn.com.cylalix.bleswiping.ui.consts;

/**
 * The band type handed to BleManager.setBleType before each connection. 0 lets BleManager pick
 * the type; BleBandActivity sets the band type it binds (2) before connecting.
 */
public class DeviceType {
	public static int BLETYPE_AUTO = 0;
}

package cn.com.cylalix.bleswiping.ui.listener;

/**
 * Told when the band is bound or unbound, its GATT connection changes, Bluetooth is switched
 * and the network comes or goes.
 */
public interface IStateChangeListener {
	public void setBindState(boolean isBind);

	public void setGattConnectState(boolean isConnected);

	public void setBleState(boolean isOn);

	public void setNetworkState(boolean isAvailable);
}

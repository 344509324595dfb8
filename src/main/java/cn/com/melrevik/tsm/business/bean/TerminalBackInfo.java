package cn.com.melrevik.tsm.business.bean;

/**
 * What the payment SDK returned at the end of a payment, reported back to the TSM.
 */
public class TerminalBackInfo {
	private final byte[] orderId;
	private final byte[] sdkInfo;

	public TerminalBackInfo(byte[] orderId, byte[] sdkInfo) {
		this.orderId = orderId;
		this.sdkInfo = sdkInfo;
	}

	public byte[] getOrderId() {
		return orderId;
	}

	public byte[] getSdkInfo() {
		return sdkInfo;
	}
}

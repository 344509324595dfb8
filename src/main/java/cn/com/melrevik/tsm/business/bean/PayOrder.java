package cn.com.melrevik.tsm.business.bean;

/**
 * How a main order is paid.
 */
public class PayOrder {
	private final int channel;
	private final String thirdPayInfo;

	public PayOrder(int channel, String thirdPayInfo) {
		this.channel = channel;
		this.thirdPayInfo = thirdPayInfo;
	}

	/** An EnumRechargeMode id. */
	public int getChannel() {
		return channel;
	}

	/** What the payment channel needs to pay, for UnionPay its transaction number (tn). */
	public String getThirdPayInfo() {
		return thirdPayInfo;
	}
}

package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;

/**
 * A card application as read from the card.
 */
public class CardAppInfo {
	private final EnumCardAppType type;
	private final EnumCardAppStatus status;
	private final byte[] appNo;
	private final int balance;

	public CardAppInfo(EnumCardAppType type, EnumCardAppStatus status, byte[] appNo, int balance) {
		this.type = type;
		this.status = status;
		this.appNo = appNo;
		this.balance = balance;
	}

	public EnumCardAppType getType() {
		return type;
	}

	public EnumCardAppStatus getStatus() {
		return status;
	}

	/** Application serial number; null when the application is not installed. */
	public byte[] getAppNo() {
		return appNo;
	}

	/** Balance in cents. */
	public int getBalance() {
		return balance;
	}
}

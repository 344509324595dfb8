package cn.com.melrevik.tsm.business.bean;

/**
 * Money the user holds at the TSM in advance.
 */
public class PreDepositInfo {
	private final int balance;

	public PreDepositInfo(int balance) {
		this.balance = balance;
	}

	/** In cents. */
	public int getBalance() {
		return balance;
	}
}

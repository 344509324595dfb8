package cn.com.melrevik.tsm.business.enums;

/**
 * State of a card application, as its SELECT answers.
 */
public enum EnumCardAppStatus {
	/** Status word not understood. */
	STATUS_UNKNOW,
	/** Selectable and usable (9000). */
	STATUS_INSTALLED,
	/** Not on the card (6A82). */
	STATUS_NOT_INSTALLED,
	/** Blocked (6A81, 6283). */
	STATUS_LOCKED
}

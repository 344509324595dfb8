/*
 * Two order kinds, main and business, each with fixed id.
 */
package cn.com.melrevik.tsm.business.enums;

public enum EnumOrderType {
	MAIN_ORDER(1),
	BUSINESS_ORDER(2);

	private final int id;

	EnumOrderType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}

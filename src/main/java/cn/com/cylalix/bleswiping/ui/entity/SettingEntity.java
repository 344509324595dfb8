/*
 * Bean for the band's configuration: six on/off switches, the battery level, the firmware version
 * text and three AlarmEntity slots. Getters and setters store and return values without checks.
 * The alarm references are kept as given, so changing a returned AlarmEntity changes what this
 * object holds. Because the whole object is stored as one unit, every field travels together.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import cn.com.cylalix.slmlib.entities.AlarmEntity;

/**
 * The band settings, stored as "SettingEntity": the switches are 1 on, 0 off; the battery
 * level, the firmware version and the three alarms.
 */
public class SettingEntity {

	/**
	 * Each switch is an int, not a boolean, so a value other than 0 or 1 can be stored; a switch
	 * never set reads 0, which means off.
	 */
	private int phone_setting;
	private int msg_setting;
	private int up_view;
	private int down_vibrate_setting;
	private int call_setting;
	private int amount_open;
	/**
	 * Battery level as a long that reads 0 until set.
	 */
	private long equip_battery;
	/**
	 * hex_verison keeps this spelling in getHex_verison and setHex_verison and is null until set.
	 */
	private String hex_verison;
	/**
	 * There are three fixed alarm slots rather than a list, so a fourth alarm needs a new field
	 * and accessor pair. Each slot is null until set.
	 */
	private AlarmEntity alarmEntity1;
	private AlarmEntity alarmEntity2;
	private AlarmEntity alarmEntity3;

	public int getPhone_setting() {
		return phone_setting;
	}

	public void setPhone_setting(int phone_setting) {
		this.phone_setting = phone_setting;
	}

	public int getMsg_setting() {
		return msg_setting;
	}

	public void setMsg_setting(int msg_setting) {
		this.msg_setting = msg_setting;
	}

	public int getUp_view() {
		return up_view;
	}

	public void setUp_view(int up_view) {
		this.up_view = up_view;
	}

	public int getDown_vibrate_setting() {
		return down_vibrate_setting;
	}

	public void setDown_vibrate_setting(int down_vibrate_setting) {
		this.down_vibrate_setting = down_vibrate_setting;
	}

	public int getCall_setting() {
		return call_setting;
	}

	public void setCall_setting(int call_setting) {
		this.call_setting = call_setting;
	}

	public int getAmount_open() {
		return amount_open;
	}

	public void setAmount_open(int amount_open) {
		this.amount_open = amount_open;
	}

	public long getEquip_battery() {
		return equip_battery;
	}

	public void setEquip_battery(long equip_battery) {
		this.equip_battery = equip_battery;
	}

	public String getHex_verison() {
		return hex_verison;
	}

	public void setHex_verison(String hex_verison) {
		this.hex_verison = hex_verison;
	}

	public AlarmEntity getAlarmEntity1() {
		return alarmEntity1;
	}

	public void setAlarmEntity1(AlarmEntity alarmEntity1) {
		this.alarmEntity1 = alarmEntity1;
	}

	public AlarmEntity getAlarmEntity2() {
		return alarmEntity2;
	}

	public void setAlarmEntity2(AlarmEntity alarmEntity2) {
		this.alarmEntity2 = alarmEntity2;
	}

	public AlarmEntity getAlarmEntity3() {
		return alarmEntity3;
	}

	public void setAlarmEntity3(AlarmEntity alarmEntity3) {
		this.alarmEntity3 = alarmEntity3;
	}

}

/*
 * Bean for one displayed health row whose getter and setter pairs store values unchanged.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A health figure row: icon, value, unit and remark.
 */
public class HealthEntity {

	/**
	 * An int resource id for the icon that reads 0 until setRes_id is called; the three text
	 * fields start null.
	 */
	private int res_id;
	private String data;
	private String unit;
	private String remark;

	public int getRes_id() {
		return res_id;
	}

	public void setRes_id(int res_id) {
		this.res_id = res_id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

/*
 * Serializable holder of one pushed message. It has six strings (id, type, subid, time, desc and
 * summary), three ints (tag, cate and operation) and a read flag. Each setter stores its value
 * unchanged, and nothing here ties the fields together or checks them.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import java.io.Serializable;

/**
 * A pushed message as the t_push_message table holds it; travels as the extra "PushMsg".
 */
public class PushMessage implements Serializable {

	private String id;
	/**
	 * tag, cate and operation are ints that read 0 until set.
	 */
	private int tag;
	private int cate;
	private String type;
	private String subid;
	private int operation;
	private String time;
	private String desc;
	private String summary;
	/**
	 * Starts false, so a message built without setRead(true) counts as unread. Its getter is
	 * isRead, not getRead.
	 */
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getCate() {
		return cate;
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubid() {
		return subid;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}

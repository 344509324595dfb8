/*
 * Two-string bean for one life-service entry; both fields start null and the setters store their
 * arguments as given.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * A life-service entry: name and picture URL.
 */
public class LifeEntity {

	private String name;
	private String picture;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}

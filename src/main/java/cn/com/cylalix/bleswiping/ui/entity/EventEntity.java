/*
 * Holds four strings for one event, each with a getter and setter that store the reference without
 * checks. All four start null.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * An event of the 1309 reply (xpTheme, xpDescription, xpUrl).
 */
public class EventEntity {

	private String theme;
	private String description;
	private String url;
	/**
	 * picture has no counterpart among the reply names listed above and stays null unless set.
	 */
	private String picture;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}

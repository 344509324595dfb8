package cn.com.cylalix.bleswiping.ui.entity;

/**
 * An advert of the 1504/5016 replies: title, image URL and link ("001", "002", "004" open
 * screens of the app, anything else is a web address).
 */
public class AdEntity {

	private String title;
	private String picture;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}

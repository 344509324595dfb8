/*
 * Adds a single field, the version code kept as text, to the BasicRequest header fields.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * App version check (1501).
 */
public class UpdateRequest extends BasicRequest {

	private String versionCode;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

}

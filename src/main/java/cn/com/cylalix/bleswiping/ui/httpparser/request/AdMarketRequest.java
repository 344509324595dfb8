/*
 * Adds one string field, the ad code, to the inherited request fields.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

public class AdMarketRequest extends BasicRequest {

	private String advCode;

	public String getAdvCode() {
		return advCode;
	}

	public void setAdvCode(String advCode) {
		this.advCode = advCode;
	}

}

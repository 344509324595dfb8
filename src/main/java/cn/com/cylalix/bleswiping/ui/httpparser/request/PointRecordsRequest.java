/*
 * Holds the user name, token and paging values on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Pages of the exchange records (5015).
 */
public class PointRecordsRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * pageNo and pageSize here are Strings, unlike the int paging fields of the other list
	 * requests. Unset means null, and a page number must be converted first, for example
	 * String.valueOf(1).
	 */
	private String pageNo;
	private String pageSize;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

}

/*
 * Holds the user name, the token, a day String and paging values on top of the BasicRequest
 * header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Step ranking of a day (1404).
 */
public class RankRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * The field is datetime with a lowercase t, unlike dateTime in AnalyseHealthDataRequest, so
	 * the two classes expose differently named properties.
	 */
	private String datetime;
	/**
	 * The paging fields are ints that default to 0 and are not range-checked.
	 */
	private int pageNo;
	private int pageSize;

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

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}

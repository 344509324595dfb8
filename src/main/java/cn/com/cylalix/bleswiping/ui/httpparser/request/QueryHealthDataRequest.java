/*
 * Carries the user name, token, a date range and paging values on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Pages of uploaded health days between two dates (1403).
 */
public class QueryHealthDataRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * dateStart and dateEnd are independent Strings. No format check or ordering check is made, so
	 * a start later than the end is kept as given.
	 */
	private String dateStart;
	private String dateEnd;
	/**
	 * pageNo and pageSize are ints that default to 0 when unset, and no bounds are checked.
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

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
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

/*
 * Holds the user name, the token and two paging values on top of the BasicRequest header.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Pages of the shipping addresses (5009).
 */
public class QueryDesRequest extends BasicRequest {

	private String userName;
	private String token;
	/**
	 * The paging fields are primitive ints that read 0 until set, so an unset pageSize of 0 can be
	 * told apart from a set value only by the caller.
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

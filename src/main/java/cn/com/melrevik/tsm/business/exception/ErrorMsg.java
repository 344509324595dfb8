package cn.com.melrevik.tsm.business.exception;

/**
 * Error of a business call: id (a TSM result code such as "1106", a card status word such as "6A82",
 * or one of the SDK's own ids below) and the text shown to the user.
 */
public class ErrorMsg {
	/** No ApduExternalHandler set. */
	public static final ErrorMsg NO_HANDLER = new ErrorMsg("2001", "未设置卡片通信接口");
	/** The card channel gave no answer. */
	public static final ErrorMsg CARD_NO_RESPONSE = new ErrorMsg("2002", "卡片通信失败，请保持设备连接正常");
	/** The card answered something the SDK cannot read. */
	public static final ErrorMsg CARD_BAD_DATA = new ErrorMsg("2003", "卡片数据错误");
	/** A business call made before login. */
	public static final ErrorMsg NOT_LOGGED_IN = new ErrorMsg("1102", "请先登录");
	/** A call with a missing argument. */
	public static final ErrorMsg BAD_REQUEST = new ErrorMsg("3003", "请求参数错误");
	/** The TSM could not be reached. */
	public static final ErrorMsg TSM_UNREACHABLE = new ErrorMsg("3001", "无法连接服务器，请检查网络");
	/** The TSM answered something the SDK cannot read. */
	public static final ErrorMsg TSM_BAD_REPLY = new ErrorMsg("3002", "服务器报文错误");

	private final String id;
	private final String desc;

	public ErrorMsg(String id, String desc) {
		this.id = id;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}
}

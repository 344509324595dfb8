package cn.com.cylalix.bleswiping.ui.entity;

import org.json.JSONObject;

/**
 * The outcome of one server reply as BaseManager reads it: the operation, whether the reply
 * came and whether it succeeded, the reply text and object, and the return code and message.
 */
public class BaseBizBean {

	private int optType;
	private boolean communicationOk;
	private boolean bizOk;
	private String response;
	private JSONObject job;
	private String returnCode;
	private String returnMsg;

	public int getOptType() {
		return optType;
	}

	public void setOptType(int optType) {
		this.optType = optType;
	}

	public boolean isCommunicationOk() {
		return communicationOk;
	}

	public void setIsCommunicationOk(boolean communicationOk) {
		this.communicationOk = communicationOk;
	}

	public boolean isBizOk() {
		return bizOk;
	}

	public void setIsBizOk(boolean bizOk) {
		this.bizOk = bizOk;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public JSONObject getJob() {
		return job;
	}

	public void setJob(JSONObject job) {
		this.job = job;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

}

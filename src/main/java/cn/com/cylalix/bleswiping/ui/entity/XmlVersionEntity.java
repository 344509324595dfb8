/*
 * Three-string bean for one version entry, each field stored unchanged by its setter.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * Version entry of the card-instruction XML (CmdID, FileName, Version).
 */
public class XmlVersionEntity {

	private String cmdID;
	private String fileName;
	/**
	 * version stays text, and comparing two versions as strings orders "10" before "9", so parse
	 * it first when numeric order matters.
	 */
	private String version;

	public String getCmdID() {
		return cmdID;
	}

	public void setCmdID(String cmdID) {
		this.cmdID = cmdID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

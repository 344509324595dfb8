/*
 * Carries five string fields (user name, time, data type, sync data and a Bluetooth value) on top
 * of the inherited base request fields. Each field is read and written through plain accessors,
 * with no checking or conversion.
 */
package cn.com.cylalix.bleswiping.ui.httpparser.request;

public class DecodeRawRequest extends BasicRequest {
    /**
     * Every field stays null until its setter is called, and setters accept null.
     */
    private String userName;

    private String time;

    private String datatype;

    private String syncdata;

    private String bluetooth;

    public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getSyncdata() {
        return syncdata;
    }

    public void setSyncdata(String syncdata) {
        this.syncdata = syncdata;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}

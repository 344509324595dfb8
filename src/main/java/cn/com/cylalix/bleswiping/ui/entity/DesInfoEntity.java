package cn.com.cylalix.bleswiping.ui.entity;

import java.io.Serializable;

/**
 * A shipping address of the 5009 list; the address screens read and write the fields directly.
 * Travels as the extra "editRecord".
 */
public class DesInfoEntity implements Serializable {

	public String mRecordID;
	public String mName;
	public String mTelephone;
	public String mZipCode;
	public String mProvince;
	public String mCity;
	public String mArea;
	public String mStreet;
	public boolean mDefaultFlag;

	public String getmRecordID() {
		return mRecordID;
	}

	public String getmName() {
		return mName;
	}

	public String getmTelephone() {
		return mTelephone;
	}

	public String getmProvince() {
		return mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public String getmArea() {
		return mArea;
	}

	public String getmStreet() {
		return mStreet;
	}

	public boolean getmDefaultFlag() {
		return mDefaultFlag;
	}

}

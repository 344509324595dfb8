package cn.com.cylalix.bleswiping.ui.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.com.cylalix.bleswiping.ui.entity.AdEntity;
import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.bleswiping.utils.LogUtil;

/**
 * Reads the adverts and addresses out of the server replies, and a pushed message out of its
 * JSON text.
 */
public final class JsonParser {

	private static final String TAG = "JsonParser";

	private JsonParser() {
	}

	/**
	 * The adverts of a 1504 or 5016 reply ("list" of title, picture, link); never null.
	 */
	public static List<AdEntity> parseAd(JSONObject job) {
		List<AdEntity> ads = new ArrayList<AdEntity>();
		JSONArray array = job.optJSONArray("list");
		if (array != null) {
			for (int index = 0; index < array.length(); ++index) {
				JSONObject item = array.optJSONObject(index);
				if (item == null) {
					continue;
				}
				AdEntity ad = new AdEntity();
				ad.setTitle(item.optString("title"));
				ad.setPicture(item.optString("picture"));
				ad.setLink(item.optString("link"));
				ads.add(ad);
			}
		}
		return ads;
	}

	/**
	 * The addresses of a 5009 reply ("list" with the names SaveDesRequest sends); never null.
	 */
	public static List<DesInfoEntity> parseDesInfos(JSONObject job) {
		List<DesInfoEntity> infos = new ArrayList<DesInfoEntity>();
		JSONArray array = job.optJSONArray("list");
		if (array != null) {
			for (int index = 0; index < array.length(); ++index) {
				JSONObject item = array.optJSONObject(index);
				if (item == null) {
					continue;
				}
				DesInfoEntity info = new DesInfoEntity();
				info.mRecordID = item.optString("id");
				info.mName = item.optString("name");
				info.mTelephone = item.optString("telephone");
				info.mZipCode = item.optString("zipCode");
				info.mProvince = item.optString("province");
				info.mCity = item.optString("city");
				info.mArea = item.optString("area");
				info.mStreet = item.optString("address");
				info.mDefaultFlag = "1".equals(item.optString("defaultFlag"));
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * A pushed message, unread; null when the text is not a JSON object with an "id".
	 */
	public static PushMessage parsePushedMsg(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject job = new JSONObject(json);
			PushMessage msg = new PushMessage();
			msg.setId(job.getString("id"));
			msg.setTag(job.optInt("tag"));
			msg.setCate(job.optInt("cate"));
			msg.setType(job.optString("type"));
			msg.setSubid(job.optString("subid"));
			msg.setOperation(job.optInt("operation"));
			msg.setTime(job.optString("time"));
			msg.setDesc(job.optString("description"));
			msg.setSummary(job.optString("summary"));
			msg.setRead(false);
			return msg;
		} catch (JSONException e) {
			LogUtil.e(TAG, "bad pushed message: " + e.getMessage());
		}
		return null;
	}
}

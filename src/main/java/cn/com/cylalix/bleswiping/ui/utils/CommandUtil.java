package cn.com.cylalix.bleswiping.ui.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;

/**
 * Message ids and request signs. A sign is the upper-case MD5 of the request's set fields, as
 * "name=value" sorted by name and joined with "&", followed by "&key=" and a key: the work key
 * for every request but the two key requests, which use the root key.
 */
public final class CommandUtil {

	/** The app's id, sent in every request. */
	public static String appId = "bleswiping-android";

	private static final AtomicInteger SEQUENCE = new AtomicInteger(new Random().nextInt(1000000));

	private CommandUtil() {
	}

	/**
	 * A new message id: the time to the millisecond and six digits that change on every call.
	 */
	public static String random() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		int seq = SEQUENCE.getAndIncrement() & Integer.MAX_VALUE;
		return time + String.format(Locale.US, "%06d", seq % 1000000);
	}

	/**
	 * The request's fields as Jackson sends them, "name=value" sorted by name. Null fields and the
	 * sign itself are left out, so a field set after this call is not covered by the sign.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getSortList(Object request) {
		Map<String, Object> fields = new ObjectMapper().convertValue(request, TreeMap.class);
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (field.getValue() != null && !"sign".equals(field.getKey())) {
				list.add(field.getKey() + "=" + field.getValue());
			}
		}
		return list;
	}

	/** Signs with the work key (AppConst.WORK_KEY). */
	public static String getSortWorkStr(List<String> list) {
		return sign(list, AppConst.WORK_KEY);
	}

	/** Signs with the root key (AppConst.ROOT_KEY); for the main key and work key requests. */
	public static String getSortKeyStr(List<String> list) {
		return sign(list, AppConst.ROOT_KEY);
	}

	private static String sign(List<String> list, String key) {
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			sb.append(item).append('&');
		}
		sb.append("key=").append(key);
		return ConvertUtil.encrypByMd5(sb.toString()).toUpperCase(Locale.US);
	}
}

package cn.com.cylalix.bleswiping.ui.consts;

/**
 * App-wide settings and the keys the app holds, plus a few flags shared between screens and the
 * band service.
 */
public class AppConst {

	/** Every request is POSTed here; the port is the setting bleswiping.server.port. */
	public static final String SERVER_HOST = "http://localhost:"
			+ System.getProperty("bleswiping.server.port", "18080") + "/api";

	/** Password of the encrypted preferences file "prefs" (SharedPreferencesTools). */
	public static final String init_key = "f1fa84fd3e0b408468a8156b";

	/** PKCS#8 private key (Base64) that encrypts and signs the login password. */
	public static final String RSA_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMoWdMArW7Kw0U8d656kKInVf6y6p+tgMXg58M5C8DnsmmxefNQZFglAQdHRPqF1DW20jG07nXfULlk67aPjxlVWq7ohaayJyXqGKpi6y5DO3SurkRPU6nPMPOmQ7Ppck64VUScKvHSUKDf/NGT0pfyfpGHHZHe0CIe2OQjdkL1PAgMBAAECgYBUHqTamTHCX/fAhyPdFVgKh+RtcgUT5SaydOvX7+UvN13QXkR3xTl3AFhljkQT0TWVxOHvVjFl/9yLKAxjfBzCCvWuIlwaAAJyfiPTMt4omwqV0n0aBNi0VwcmpeQ56eNG/0aZahrlz3h/VmraW3XjwpotLDXbUCDtbJhOheUWgQJBAPmLMCKdjt3NN5xlBPpG92W9E2QwS/+yY9HmaOYaYWkOV1lSpXrDXgMBRuYAVrG2Y8h08NqCRMnAZhv/Jz6QazUCQQDPUPN5Eh5PE/YIV6hCYc7GyXO+3gkg3gnTCrNLYKNUPdxXRLFz2ujTO4XnaL/5z+xkfh68NSjMlofgJAF4FFLzAkEAsUgX/0+N8rdbXalK2v9VvRqRTykcpOA4GCOnvGlbcMY2egfD9i4beOkMVFRDQud/hibGAYZwliAwqo0fdUwmTQJANEl1brasIEOnjMkW7c8fSLGsWJpFcR2vGqQbPkqcRvXnKbdwjgjLKeNcTVX0/Tt8oofQlqVNqfPZRyWtnSx7EwJBAODipmv8rhzlj6cYcMdz7fVAZz89kZ3NdZeZ1cCnjnKFO9ZUk/hhbLYFPKfIo0poPuegHoXg1ByPxbLQpL/UFVA=";

	/** Merchant code and key of the point mall (MyWebBrowserActivity). */
	public static final String MERCHANT_CODE = "BLESWIPING01";
	public static final String POINT_MALL_KEY = "a3eb29dcdc814e82d89f9401ac237361";

	/** Signs the key requests (main key, work key): CommandUtil.getSortKeyStr. */
	public static final String ROOT_KEY = "88cb1599d697dd23642cb0403f04b779";

	/** Signs every other request (CommandUtil.getSortWorkStr); replaced by the work key reply. */
	public static String WORK_KEY = "9b92c2ffd3835a415b130008fa4eb901";
	/** Set from the main key and work key replies; PIN_KEY is DES text under MAIN_KEY. */
	public static String MAIN_KEY;
	public static String PIN_KEY;

	/** Share and third-party login platforms: WeChat, QQ and Weibo. */
	public static final String WX_APP_ID = "wx00bleswiping000";
	public static final String WX_APP_KEY = "bleswiping-wechat-secret";
	public static final String APP_ID = "1100000000";
	public static final String APP_KEY = "bleswiping-qq-key";
	public static final String WEIBO_ID = "2000000000";
	public static final String WEIBOAPP_KEY = "bleswiping-weibo-secret";

	/** True while the band is being unbound, so NotifyService does not connect it again. */
	public static boolean IS_UNBINDING = false;
	/** True while SLMMainActivity lives. */
	public static boolean IS_MAINACTIVITY_START = false;

	/** The card the recharge requests are for; must be set before them. */
	public static CardEntity cardEntity;

	/**
	 * A transit card as the recharge requests need it: the city code of the card.
	 */
	public static class CardEntity {
		private final String card_city;

		public CardEntity(String card_city) {
			this.card_city = card_city;
		}

		public String getCard_city() {
			return card_city;
		}
	}
}

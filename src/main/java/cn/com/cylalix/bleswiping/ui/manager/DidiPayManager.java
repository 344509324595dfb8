/*
 * Maps each named server operation to a fixed numeric request code and hands the caller's request
 * object and listener straight to RestManager.request. Every method is a one-line pass-through
 * with no state, validation or threading of its own, so it runs on whichever thread calls it. The
 * other managers build and sign a request, sometimes move to a background thread, and then call
 * one of these methods. In every shown caller, the code set inside the request with setCode
 * matches the code passed here, for example 1106 for fastLogin and 5017 for uploadOrder. Several
 * methods share one code, so the code alone does not tell them apart.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.listener.HttpReqListener;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;

/**
 * Has no fields, so any instance behaves the same; each shown caller creates a new one for every
 * request.
 */
public class DidiPayManager {
    public void mainKey(Object obj, RequestListener listener){
        // The code is the only value supplied here; the object and listener are forwarded exactly
        // as received.
        RestManager.request(10010,obj,listener);
    }
    public void workKey(Object obj, RequestListener listener){
        RestManager.request(10020,obj,listener);
    }
    public void createOrder(Object obj, RequestListener listener){
        RestManager.request(30030,obj,listener);
    }
    /**
     * Uses code 3009, the same code as applyCardNum, so both calls reach RestManager identically
     * apart from the object and listener passed.
     */
    public void orderPay(Object obj, RequestListener listener){
        RestManager.request(3009,obj,listener);
    }
    /**
     * queryOrder uses 30040, while queryOrderList below uses 2003; the two are not numerically
     * related.
     */
    public void queryOrder(Object obj, RequestListener listener){
        RestManager.request(30040,obj,listener);
    }

    public void queryOrderList(Object obj, RequestListener listener){
        RestManager.request(2003,obj,listener);
    }

    public void prerecharge(Object obj, RequestListener listener){
        RestManager.request(3003,obj,listener);
    }

    public void recharge(Object obj, RequestListener listener){
        RestManager.request(3004,obj,listener);
    }
    public void rechargeConfirm(Object obj, RequestListener listener){
        RestManager.request(3005,obj,listener);
    }
    /**
     * regist and login use neighbouring codes 1101 and 1102, and queryUserInfo and modifyUserInfo
     * follow at 1103 and 1104.
     */
    public void regist(Object obj, RequestListener listener){
        RestManager.request(1101,obj,listener);
    }

    public void login(Object obj, RequestListener listener){
        RestManager.request(1102,obj,listener);
    }

    public void deviceBand(Object obj, RequestListener listener){
        RestManager.request(1301,obj,listener);
    }

    public void queryDevice(Object obj, RequestListener listener){
        RestManager.request(1312,obj,listener);
    }

    /**
     * getVerifyCode sends 1001, while forgetPwd and validateValidcode below both send 1002.
     */
    public void getVerifyCode(Object obj, RequestListener listener){
        RestManager.request(1001,obj,listener);
    }

    public void setSecurityPhone(Object obj, RequestListener listener){
        RestManager.request(1105,obj,listener);
    }

    public void updateUser(Object obj, RequestListener listener){
        RestManager.request(30050,obj,listener);
    }
    /**
     * Sends 1502, the same code as sendFeedback, so either method can be used for the same
     * request.
     */
    public void feedback(Object obj, RequestListener listener){
        RestManager.request(1502,obj,listener);
    }
    public void forgetPwd(Object obj, RequestListener listener){
        RestManager.request(1002,obj,listener);
    }
    /**
     * Uses code 1002, the same as forgetPwd above.
     */
    public void validateValidcode(Object obj, RequestListener listener){
        RestManager.request(1002,obj,listener);
    }
    public void sendEmailVerify(Object obj, RequestListener listener){
        RestManager.request(1003,obj,listener);
    }
    /**
     * resetPassword uses 1207, next to the 1206 used by changePassword.
     */
    public void resetPassword(Object obj, RequestListener listener){
        RestManager.request(1207,obj,listener);
    }
    public void queryUserInfo(Object obj, RequestListener listener){
        RestManager.request(1103,obj,listener);
    }
    public void modifyUserInfo(Object obj, RequestListener listener){
        RestManager.request(1104,obj,listener);
    }
    public void sendFeedback(Object obj, RequestListener listener){
        RestManager.request(1502,obj,listener);
    }
    public void updateVersion(Object obj, RequestListener listener){
        RestManager.request(1501,obj,listener);
    }
    public void uploadHealthData(Object obj, RequestListener listener){
        RestManager.request(1401,obj,listener);
    }
    public void getRankData(Object obj, RequestListener listener){
        RestManager.request(1404,obj,listener);
    }
    /**
     * Unlike every other method here, this one takes an HttpReqListener rather than a
     * RequestListener.
     */
    public void signIn(Object obj, HttpReqListener listener){
        RestManager.request(5001,obj,listener);
    }
    public void querySignIn(Object obj, RequestListener listener){
        RestManager.request(5004,obj,listener);
    }
    public void querypoint(Object obj, RequestListener listener){
        RestManager.request(5002,obj,listener);
    }
    public void sharepoint(Object obj, RequestListener listener){
        RestManager.request(5005,obj,listener);
    }
    public void activePoint(Object obj, RequestListener listener){
        RestManager.request(5003,obj,listener);
    }
    public void rechargePoint(Object obj, RequestListener listener){
        RestManager.request(5006,obj,listener);
    }
    public void consumePoint(Object obj, RequestListener listener){
        RestManager.request(5008,obj,listener);
    }
    /**
     * Sends 1110, the same code as JpushRegistration below; JPushManager calls this method and
     * sets 1110 in its request.
     */
    public void registerJPush(Object obj, RequestListener listener){
        RestManager.request(1110,obj,listener);
    }
	/**
	 * getAd uses 5016, a different code from getAdvData (1504), which KwyAdManager calls.
	 */
	public void getAd(Object obj, RequestListener listener){
        RestManager.request(5016,obj,listener);
    }
    public void saveDes(Object obj, RequestListener listener){
        RestManager.request(5007,obj,listener);
    }
    public void setDesDefault(Object obj, RequestListener listener){
        RestManager.request(5012,obj,listener);
    }
    public void deleteDes(Object obj, RequestListener listener){
        RestManager.request(5010,obj,listener);
    }
    public void queryDesList(Object obj, RequestListener listener){
        RestManager.request(5009,obj,listener);
    }
    public void queryHealthData(Object obj, RequestListener listener){
        RestManager.request(1402,obj,listener);
    }
    public void analyseHealthData(Object obj, RequestListener listener){
        RestManager.request(1403,obj,listener);
    }
    public void analyseSleepData(Object obj, RequestListener listener){
        RestManager.request(1407,obj,listener);
    }
    public void decodeRawData(Object obj, RequestListener listener){
        RestManager.request(1305,obj,listener);
    }
	/**
	 * Called by PassWordManager from a background thread, with 1206 also set as the request's
	 * code.
	 */
	public void changePassword(Object obj, RequestListener listener){
        RestManager.request(1206,obj,listener);
    }
	/**
	 * Called by KwyAdManager with itself as the listener, on the caller's thread.
	 */
	public void getAdvData(Object obj, RequestListener listener){
        RestManager.request(1504,obj,listener);
    }
	public void sendAdv(Object obj, RequestListener listener){
        RestManager.request(1310,obj,listener);
    }
    public void getCreateOrder(Object obj, RequestListener listener){
        RestManager.request(2001,obj,listener);
    }
    public void getPayInfo(Object obj, RequestListener listener){
        RestManager.request(2004,obj,listener);
    }
    public void getPayResult(Object obj, RequestListener listener){
        RestManager.request(2002,obj,listener);
    }
    public void applyrefund(Object obj, RequestListener listener){
    	RestManager.request(2005,obj,listener);
    }
    public void cancleOrder(Object obj, RequestListener listener){
    	RestManager.request(2007,obj,listener);
    }
    /**
     * fastLogin, fastBind and fastUnBind (1106, 1108, 1109) are called by FastLoginManager, each
     * from its own new thread.
     */
    public void fastLogin(Object obj, RequestListener listener){
    	RestManager.request(1106,obj,listener);
    }
    public void fastBind(Object obj, RequestListener listener){
    	RestManager.request(1108,obj,listener);
    }
    public void fastUnBind(Object obj, RequestListener listener){
    	RestManager.request(1109,obj,listener);
    }
    public void SelectApp(Object obj, RequestListener listener){
    	RestManager.request(1306,obj,listener);
    }
    public void searchEvent(Object obj, RequestListener listener){
    	RestManager.request(1309,obj,listener);
    }
    public void getTotalStep(Object obj, RequestListener listener){
    	RestManager.request(1308,obj,listener);
    }
    /**
     * Same code, 1110, as registerJPush above.
     */
    public void JpushRegistration(Object obj, RequestListener listener){
    	RestManager.request(1110,obj,listener);
    }
    public void exit(Object obj, RequestListener listener){
    	RestManager.request(1107,obj,listener);
    }
    /**
     * getFirmwareUpgrade and getApduFileUpgrade both send 1304.
     */
    public void getFirmwareUpgrade(Object obj, RequestListener listener) {
        RestManager.request(1304, obj, listener);
    }
    /**
     * Called by OpenCardManager.ApplyCardNum, whose request also carries code 3009, the code
     * orderPay uses.
     */
    public void applyCardNum(Object obj, RequestListener listener) {
        RestManager.request(3009, obj, listener);
    }
    public void openCard(Object obj, RequestListener listener) {
        RestManager.request(3010, obj, listener);
    }
    /**
     * Both OpenCardConfirm overloads in OpenCardManager end here with code 3015.
     */
    public void openCardConfirm(Object obj, RequestListener listener) {
        RestManager.request(3015, obj, listener);
    }
    public void getApduFileUpgrade(Object obj, RequestListener listener) {
        RestManager.request(1304, obj, listener);
    }
    public void queryPointRecords(Object obj, RequestListener listener) {
        RestManager.request(5015, obj, listener);
    }
    public void queryPoint(Object obj, RequestListener listener) {
        RestManager.request(5014, obj, listener);
    }
    /**
     * Called by OrderManager, whose result overrides switch on this same 5017 code.
     */
    public void uploadOrder(Object obj, RequestListener listener){
        RestManager.request(5017,obj,listener);
    }
}

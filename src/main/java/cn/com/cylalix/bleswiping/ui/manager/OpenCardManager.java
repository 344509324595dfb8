/*
 * Builds signed card requests of three kinds, with codes 3009, 3010 and 3015, and sends each one
 * through DidiPayManager from a new background thread. Every method copies its arguments into a
 * fresh OpenCardEntity and adds the app id, code, device id and a random message id. It then
 * computes the sign over that filled entity and starts an anonymous Thread whose run calls the
 * matching DidiPayManager method with the caller's listener. Some optional fields are set only
 * when the argument is non-empty. No state is kept between calls, so the order of the requests is
 * left to the caller.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import cn.com.cylalix.bleswiping.ui.TravelApplication;
import cn.com.cylalix.bleswiping.ui.entity.OpenCardEntity;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.ui.utils.CommandUtil;

public class OpenCardManager {

    private final static String TAG = "OpenCardManager";

    public OpenCardManager() {

    }

    /**
     * No argument is checked here, unlike OpenCard, so every field is set as given.
     */
    public void ApplyCardNum(final RequestListener listener, final String comCode, final String userName,
                             final String token, final String seid, final String mobile,
                             final String ats, final String regtype, final String regNbr, final String custName) {
        final OpenCardEntity applyRequest = new OpenCardEntity();
        applyRequest.setAppId(CommandUtil.appId);
        applyRequest.setComCode(comCode);
        applyRequest.setUserName(userName);
        applyRequest.setToken(token);
        applyRequest.setSeid(seid);
        applyRequest.setMobile(mobile);
        applyRequest.setAts(ats);
        applyRequest.setRegtype(regtype);
        applyRequest.setRegNbr(regNbr);// 身份证号
        applyRequest.setCustName(custName);// 身份证姓名
        applyRequest.setCode(String.valueOf(3009));
        applyRequest.setDeviceId(TravelApplication.DEVICE_ID);
        applyRequest.setMsgId(CommandUtil.random());
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(applyRequest));
        applyRequest.setSign(sMD5);

        // super.run() does nothing here because this Thread was created without a Runnable; the
        // real work is the DidiPayManager call that follows.
        new Thread() {
            public void run() {
                super.run();
                DidiPayManager did = new DidiPayManager();
                did.applyCardNum(applyRequest, listener);
            }
        }.start();
    }

    public void OpenCard(final RequestListener listener, final String comCode, final String userName, final String token,
                         final String seid, final String aid, final String ats,
                         final String cardRand, final String mobile, final String step, final String rApdu, final String orderCode) {
        final OpenCardEntity openCardRequest = new OpenCardEntity();
        openCardRequest.setAppId(CommandUtil.appId);
        openCardRequest.setComCode(comCode);
        openCardRequest.setUserName(userName);
        openCardRequest.setToken(token);
        openCardRequest.setSeid(seid);
        openCardRequest.setAid(aid);
        openCardRequest.setAts(ats);
        // An empty cardRand leaves the field unset; a null cardRand throws NullPointerException on
        // the calling thread before any thread starts.
        if (!cardRand.equals("")) {
            openCardRequest.setCardRand(cardRand);
        }
        openCardRequest.setMobile(mobile);
        openCardRequest.setStep(step);
        // Same rule as cardRand: an empty rApdu is not set and a null one throws.
        // equalsIgnoreCase("") matches exactly what equals("") matches.
        if (!rApdu.equalsIgnoreCase("")) {
            openCardRequest.setRapdu(rApdu);
        }
        // orderCode and step are always set, even when empty, unlike cardRand and rApdu.
        openCardRequest.setOrderCode(orderCode);
        openCardRequest.setCode(String.valueOf(3010));
        openCardRequest.setDeviceId(TravelApplication.DEVICE_ID);
        openCardRequest.setMsgId(CommandUtil.random());
        // The sign is computed only after the optional fields are decided, so a skipped field is
        // not part of it.
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(openCardRequest));
        openCardRequest.setSign(sMD5);

        new Thread() {
            public void run() {
                super.run();
                DidiPayManager did = new DidiPayManager();
                did.openCard(openCardRequest, listener);
            }
        }.start();
    }
    /**
     * This nine-argument overload also carries step; the eight-argument one below never sets it.
     */
    public void OpenCardConfirm(final RequestListener listener, final String comCode, final String userName, final String token, final String seid,
                                final String mobile, final String rApdu, final String orderCode,final String step) {

        final OpenCardEntity openCardConfirmRequest = new OpenCardEntity();
        openCardConfirmRequest.setAppId(CommandUtil.appId);
        openCardConfirmRequest.setComCode(comCode);
        openCardConfirmRequest.setUserName(userName);
        openCardConfirmRequest.setToken(token);
        openCardConfirmRequest.setSeid(seid);
        openCardConfirmRequest.setMobile(mobile);
        if (!rApdu.equalsIgnoreCase("")) {
            openCardConfirmRequest.setRapdu(rApdu);
        }
        // An empty step is left unset, and a null step throws NullPointerException before the
        // thread starts.
        if (!step.equalsIgnoreCase("")) {
            openCardConfirmRequest.setStep(step);
        }
        openCardConfirmRequest.setOrderCode(orderCode);
        openCardConfirmRequest.setCode(String.valueOf(3015));
        openCardConfirmRequest.setDeviceId(TravelApplication.DEVICE_ID);
        openCardConfirmRequest.setMsgId(CommandUtil.random());
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(openCardConfirmRequest));
        openCardConfirmRequest.setSign(sMD5);

        new Thread() {
            public void run() {
                super.run();
                DidiPayManager did = new DidiPayManager();
                did.openCardConfirm(openCardConfirmRequest, listener);
            }
        }.start();
    }
    /**
     * Same as the overload above except that step is never set; both send code 3015.
     */
    public void OpenCardConfirm(final RequestListener listener, final String comCode, final String userName, final String token, final String seid,
                                final String mobile, final String rApdu, final String orderCode) {

        final OpenCardEntity openCardConfirmRequest = new OpenCardEntity();
        openCardConfirmRequest.setAppId(CommandUtil.appId);
        openCardConfirmRequest.setComCode(comCode);
        openCardConfirmRequest.setUserName(userName);
        openCardConfirmRequest.setToken(token);
        openCardConfirmRequest.setSeid(seid);
        openCardConfirmRequest.setMobile(mobile);
        // An empty rApdu is skipped; orderCode below is always set.
        if (!rApdu.equalsIgnoreCase("")) {
            openCardConfirmRequest.setRapdu(rApdu);
        }
        openCardConfirmRequest.setOrderCode(orderCode);
        openCardConfirmRequest.setCode(String.valueOf(3015));
        openCardConfirmRequest.setDeviceId(TravelApplication.DEVICE_ID);
        openCardConfirmRequest.setMsgId(CommandUtil.random());
        String sMD5 = CommandUtil.getSortWorkStr(CommandUtil.getSortList(openCardConfirmRequest));
        openCardConfirmRequest.setSign(sMD5);

        new Thread() {
            public void run() {
                super.run();
                DidiPayManager did = new DidiPayManager();
                did.openCardConfirm(openCardConfirmRequest, listener);
            }
        }.start();
    }

}

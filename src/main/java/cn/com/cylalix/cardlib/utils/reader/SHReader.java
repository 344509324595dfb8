/*
 * Wraps an NfcosClientManager so callers can read a card application, manage a user session, and
 * place and track recharge orders without passing the card type each time. The constructor takes
 * the manager from the factory and installs the given FmshCardHandler as its external APDU
 * handler, and every other method relies on that setup. Calls that need a card type pass the fixed
 * value in m_tyCard, and deleteApp also passes m_sCardType. Most methods rethrow any
 * BusinessException unchanged; getFaceID instead prints it and returns null.
 */
package cn.com.cylalix.cardlib.utils.reader;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.CardAppInfo;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.LoginInfo;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppStatus;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.cylalix.cardlib.utils.handler.FmshCardHandler;

import java.nio.ByteBuffer;
import java.util.List;

public class SHReader {
    private static final String TAG = SHReader.class.getSimpleName();
    /**
     * Set once in the constructor and shared by every method; no method checks it for null.
     */
    private NfcosClientManager m_mgMsgr = null;
    /**
     * Card application type passed to every call here that takes a type; nothing reassigns it.
     */
    private EnumCardAppType m_tyCard = EnumCardAppType.CARD_APP_TYPE_SH_TOUR;
    /**
     * Only deleteApp reads this card type code.
     */
    private String m_sCardType = "A1601";

    public SHReader(FmshCardHandler handler) {
        m_mgMsgr = NfcosClientManagerFactory.getNfcosClientManager();
        // Must happen before any other method is used, since they all call the manager configured
        // here.
        m_mgMsgr.setApduExternalHandler(handler);
    }

    public byte[] getSeid4FmshChip() throws BusinessException {
        try {
            return m_mgMsgr.getSeid4FmshChip();
        } catch (BusinessException e) {
            throw e;
        }
    }

    public EnumCardAppStatus getCardStatus() throws BusinessException {
        try {
            return m_mgMsgr.getCardAppState(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public String getFaceID() throws BusinessException {
        String sCardID = null;
        try {
            sCardID = m_mgMsgr.getFaceID(m_tyCard);
        } catch (BusinessException e) {
            // Unlike the other getters, the exception is printed and swallowed, so callers get
            // null and cannot tell a failure from a null ID returned by the manager.
            e.printStackTrace();
        }
        return sCardID;
    }

    public int getBalance() throws BusinessException {
        try {
            return m_mgMsgr.getBalance(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public byte[] getAppNo() throws BusinessException {
        try {
            return m_mgMsgr.getAppNo(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public List<CardAppRecord> getCardAppRecords() throws BusinessException {
        try {
            return m_mgMsgr.getCardAppRecords(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public String getTimeValidity() throws BusinessException {
        try {
            return m_mgMsgr.getTimeValidity(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public String getMOC() throws BusinessException {
        try {
            return m_mgMsgr.getMOC(m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public int register(String userName, String passWord) throws Exception,
            BusinessException {
        try {
            return m_mgMsgr.register(userName, passWord);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    public LoginInfo login(String userName, String passWord)
            throws BusinessException, Exception {
        try {
            return m_mgMsgr.login(userName, passWord);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    public int logout() throws BusinessException {
        try {
            return m_mgMsgr.logout();
        } catch (BusinessException e) {
            throw e;
        }
    }

    public MainOrder applyPay(int amount, byte[] appNo)
            throws BusinessException {
        try {
            // The recharge mode is always the UnionPay id; amount and appNo are forwarded without
            // any check here.
            return m_mgMsgr.applyPay(amount,
                    EnumRechargeMode.UNIONPAY.getId(), appNo, m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public List<MainOrder> queryMainOrders(int start,
                                           EnumOrderStatus orderStatus) throws BusinessException {
        try {
            // Page size is fixed at 10; start is forwarded as given, so callers decide how it
            // advances from one page to the next.
            return m_mgMsgr.queryMainOrders(start, 10, m_tyCard, orderStatus);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public List<BusinessOrder> queryBusinessOrders(int start,
                                                   EnumBusinessOrderType orderType, List<EnumOrderStatus> orderStatus)
            throws BusinessException {
        try {
            // Uses the same fixed page size of 10 as queryMainOrders, filtered by one order type
            // and a list of statuses.
            return m_mgMsgr.queryBusinessOrders(start, 10, m_tyCard,
                    orderType, orderStatus);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public int doUnsolvedOrder(byte[] orderNumber, byte[] cardAppNo)
            throws BusinessException {
        try {
            return m_mgMsgr.doUnsolvedOrder(orderNumber, cardAppNo);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public String getInvoiceToken(byte[] orderNumber) throws BusinessException {
        try {
            return m_mgMsgr.getInvoiceToken(orderNumber);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public MainOrder queryMainOrder(byte[] orderNumber)
            throws BusinessException {
        try {
            return m_mgMsgr.queryMainOrder(orderNumber);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public boolean deleteApp(byte[] seid) throws BusinessException {
        boolean bResult = true;
        byte[] aid = null;
        try {
            // Builds the aid argument as a 128-byte array, zero in every byte; array() returns the
            // buffer's backing array, whose length is the allocated 128.
            ByteBuffer buffID = ByteBuffer.allocate(128);
            for (int i = 0; i < 128; i++) {
                buffID.put((byte) 0);
            }
            aid = buffID.array();
            m_mgMsgr.deleteApp(aid, m_tyCard, seid, m_sCardType);
        } catch (BusinessException e) {
            throw e;
        }
        // Stays true whenever the delete call returns without throwing; any value returned by the
        // delete call is not read here.
        return bResult;
    }

    public boolean recharge(byte[] orderNumber, byte[] cardAppNo)
            throws BusinessException {
        try {
            // The manager's result is returned directly, so a false from it reaches the caller
            // without an exception.
            return m_mgMsgr.recharge(orderNumber, cardAppNo);
        } catch (BusinessException e) {
            throw e;
        }
    }

    public CardAppInfo getCardAppInfo() throws BusinessException {
        try {
            // Passes 0xff along with the fixed card type; the result comes straight from the
            // manager.
            return m_mgMsgr.getCardAppInfo(0xff, m_tyCard);
        } catch (BusinessException e) {
            throw e;
        }
    }

}

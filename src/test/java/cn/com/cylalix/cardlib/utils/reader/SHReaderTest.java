/*
 * Runs SHReader against a simulated purse and a local TSM server: PurseHandler passes each APDU to
 * the purse, the server's port goes into a system property for the reader, and each test logs in
 * first. The tests read the face ID, balance and records, load a paid order, and recover an order
 * whose load reply was lost. The purse and handler are instance fields, so each test works on its
 * own purse.
 */
package cn.com.cylalix.cardlib.utils.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import band.Purse;
import cn.com.cylalix.cardlib.utils.handler.FmshCardHandler;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;
import tsm.TsmServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SHReaderTest {
    private static TsmServer tsm;
    private static String tsmPort;
    private final Purse purse = new Purse();
    private final PurseHandler handler = new PurseHandler();
    private SHReader reader;

    /** The band's secure element behind the SDK's APDU channel; it can lose the answer to CREDIT FOR LOAD. */
    private class PurseHandler extends FmshCardHandler {
        boolean on;
        boolean loseCreditAnswer;

        @Override
        public boolean connect() {
            // Connecting resets the purse, as disConnect does, so every session begins from a
            // reset.
            purse.reset();
            on = true;
            return true;
        }

        @Override
        public boolean isConnect() {
            return on;
        }

        @Override
        public byte[] handle(byte[] cApdu) {
            byte[] rApdu = purse.transmit(cApdu);
            // The second byte of a command is its instruction; when the reply is dropped, the
            // purse has already run the command, so the card is credited while the reader sees no
            // answer.
            return (loseCreditAnswer && cApdu[1] == 0x52) ? null : rApdu;
        }

        @Override
        public void disConnect() {
            on = false;
            purse.reset();
        }
    }

    @BeforeClass
    public static void startTsm() throws Exception {
        // Port 0 lets the server take any free port; the real one is then published for the code
        // under test.
        tsm = TsmServer.start(0);
        // The earlier value is kept so stopTsm can put it back.
        tsmPort = System.getProperty("bleswiping.tsm.port");
        System.setProperty("bleswiping.tsm.port", String.valueOf(tsm.getPort()));
    }

    @AfterClass
    public static void stopTsm() throws Exception {
        // the port the build set stays for the test classes that run after this one
        if (tsmPort == null) {
            System.clearProperty("bleswiping.tsm.port");
        } else {
            System.setProperty("bleswiping.tsm.port", tsmPort);
        }
        tsm.stop();
    }

    @Before
    public void login() throws Exception {
        reader = new SHReader(handler);
        // The SEID read from the chip is the login name, and the MD5 of its hex text, also in hex,
        // is the second argument.
        String seid = FM_Bytes.bytesToHexString(reader.getSeid4FmshChip());
        reader.login(seid, FM_Bytes.bytesToHexString(
                java.security.MessageDigest.getInstance("MD5").digest(seid.getBytes("UTF-8"))));
    }

    @Test
    public void readsFaceIdBalanceAndRecords() throws Exception {
        assertEquals("2016000123456789", reader.getFaceID());
        assertEquals(purse.getBalance(), reader.getBalance());
        List<CardAppRecord> records = reader.getCardAppRecords();
        // Records come newest first: index 0 is the bus trip of 200 and index 2 a recharge.
        assertEquals(3, records.size());
        assertEquals(EnumTradeType.bus, records.get(0).getTradeType());
        assertEquals(200, records.get(0).getAmount());
        // Date and time are separate strings that join into 14 digits.
        assertEquals("20240301081500", records.get(0).getTradeDate() + records.get(0).getTradeTime());
        assertEquals(EnumTradeType.recharge, records.get(2).getTradeType());
    }

    @Test
    public void paidOrderIsLoadedOntoTheCard() throws Exception {
        byte[] appNo = reader.getAppNo();
        int before = reader.getBalance();
        MainOrder order = reader.applyPay(5000, appNo);
        // recharge needs the order id from applyPay and the same application number.
        assertTrue(reader.recharge(order.getId(), appNo));
        assertEquals(before + 5000, reader.getBalance());
        // The new load becomes the newest record.
        assertEquals(EnumTradeType.recharge, reader.getCardAppRecords().get(0).getTradeType());
    }

    @Test
    public void unsettledLoadBlocksNewOrdersUntilSettledOnce() throws Exception {
        byte[] appNo = reader.getAppNo();
        int before = reader.getBalance();
        MainOrder order = reader.applyPay(3000, appNo);
        handler.loseCreditAnswer = true;
        try {
            reader.recharge(order.getId(), appNo);
            fail("the lost answer must fail the recharge");
        } catch (BusinessException e) {
            // A lost reply surfaces as business error 2002.
            assertEquals("2002", e.getErrorMsg().getId());
        }
        handler.loseCreditAnswer = false;
        try {
            // With the earlier order unsettled, any new order is refused with 1106, whose text
            // says a suspicious order must be handled first.
            reader.applyPay(1000, appNo);
            fail("a new order must wait for the unsettled one");
        } catch (BusinessException e) {
            assertEquals("1106", e.getErrorMsg().getId());
            assertEquals("您有一笔可疑订单，请先处理", e.getErrorMsg().getDesc());
        }
        // Settling returns 0, and the balance is up by the order amount only once, even though the
        // purse had already run the credit whose reply was lost.
        assertEquals(0, reader.doUnsolvedOrder(order.getId(), appNo));
        assertEquals(before + 3000, reader.getBalance());
    }
}

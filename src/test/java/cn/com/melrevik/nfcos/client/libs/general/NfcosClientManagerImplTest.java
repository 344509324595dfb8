/*
 * Drives NfcosClientManagerImpl over TableHandler, which answers each command from a hex table.
 * The tests check that 61xx and 6Cxx status words lead to a follow-up command, that an error word
 * raises BusinessException, and that parseRecord reads a trade record's fields from fixed offsets.
 */
package cn.com.melrevik.nfcos.client.libs.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NfcosClientManagerImplTest {

    /** Answers each C-APDU (hex) from a table and notes what was sent. */
    private static class TableHandler implements ApduExternalHandler {
        /**
         * Putting an existing command again replaces its answer, which the test uses later to make
         * a select fail.
         */
        final Map<String, String> answers = new LinkedHashMap<String, String>();
        final List<String> sent = new ArrayList<String>();

        @Override
        public boolean connect() {
            return true;
        }

        @Override
        public boolean isConnect() {
            return true;
        }

        @Override
        public byte[] handle(byte[] cApdu) {
            String command = FM_Bytes.bytesToHexString(cApdu);
            sent.add(command);
            return FM_Bytes.hexStringToBytes(answers.get(command));
        }

        @Override
        public void disConnect() {
        }
    }

    @Test
    public void statusWordsAreFollowedUpOrRaised() throws Exception {
        NfcosClientManagerImpl manager = new NfcosClientManagerImpl();
        TableHandler card = new TableHandler();
        manager.setApduExternalHandler(card);
        String cplc = "4D4C0A01" + "0000000000000000" + "12345678AB01" + "000000000000000000000000000000000000000000000000";
        card.answers.put("80CA9F7F00", "612D");
        // 612D says 0x2D, that is 45, bytes wait, so the manager sends GET RESPONSE with Le 2D and
        // gets tag 9F7F, length 2A, then the 42 CPLC bytes.
        card.answers.put("00C000002D", "9F7F2A" + cplc + "9000");
        // The SEID joins the first 4 CPLC bytes and the 6 bytes at offset 12, as the expected hex
        // shows.
        assertEquals("4D4C0A0112345678AB01", FM_Bytes.bytesToHexString(manager.getSeid4FmshChip()));

        card.answers.put("00A4040009A00000000386980701", "9000");
        card.answers.put("00A40000023F01", "9000");
        // 6C20 says the right length is 0x20, so the read is repeated with Le 20 and returns 32
        // bytes: 10, 10, 8 and 4.
        card.answers.put("00B095001E", "6C20");
        card.answers.put("00B0950020", "31000000000000000101" + "31012016000123456789" + "2016010120301231" + "01000000" + "9000");
        // The face ID is the 16 digits after 3101 in that record.
        assertEquals("2016000123456789", manager.getFaceID(EnumCardAppType.CARD_APP_TYPE_SH_TOUR));

        // Replacing the select answer makes the next command sequence fail at its first step.
        card.answers.put("00A4040009A00000000386980701", "6A82");
        try {
            manager.getBalance(EnumCardAppType.CARD_APP_TYPE_SH_TOUR);
            fail("6A82 must raise");
        } catch (BusinessException e) {
            assertEquals("6A82", e.getErrorMsg().getId());
            // The error id is the status word itself, and its text says the card application does
            // not exist.
            assertEquals("卡片应用不存在", e.getErrorMsg().getDesc());
        }
    }

    @Test
    public void recordFieldsAreReadFromTheirOffsets() throws Exception {
        // The record reads as a 2-byte number 7, 3 bytes, a 4-byte amount 0x1F4 = 500, type byte
        // 15, 6 bytes, a 4-byte date and 3-byte time in BCD, then 9000.
        CardAppRecord record = NfcosClientManagerImpl.parseRecord(
                FM_Bytes.hexStringToBytes("0007" + "000000" + "000001F4" + "15" + "310000000789" + "20240305" + "093000" + "9000"));
        assertEquals(7, record.getTradeNo());
        assertEquals(EnumTradeType.taxi, record.getTradeType());
        assertEquals(500, record.getAmount());
        assertEquals("20240305", record.getTradeDate());
        assertEquals("093000", record.getTradeTime());
        // The same record with type 7F and no status word gives null.
        assertNull(NfcosClientManagerImpl.parseRecord(
                FM_Bytes.hexStringToBytes("0007000000000001F47F31000000078920240305093000")));
    }
}

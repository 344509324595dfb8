/*
 * Sends framed secure-element commands from CardManager through a simulated band and feeds the
 * band's notifications back into BleManager, which reports replies to the ICardListener. The
 * listener records power changes as booleans and responses as "status:hex" strings, so the replies
 * list reads in exchange order. CardManager and BleManager are singletons, so the listener is
 * added to shared state.
 */
package cn.com.cylalix.slmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import band.Band;
import cn.com.cylalix.slmlib.listeners.ICardListener;
import cn.com.cylalix.slmlib.utils.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

    private final Band band = new Band();
    private final List<byte[]> chunks = new ArrayList<byte[]>();
    private final List<Object> replies = new ArrayList<Object>();

    private final ICardListener listener = new ICardListener() {
        public void onCardStatusChange(boolean on) {
            replies.add(on);
        }

        public void onCardContinueData(byte[] data) {
        }

        public void onCardRespData(int status, byte[] rApdu) {
            replies.add(status + ":" + ConvertUtil.bytesToHex(rApdu));
        }

        public void onSeVersion(String version) {
        }
    };

    /** Sends a frame and feeds the band's notifications to BleManager one by one, as they arrive. */
    private void exchange(byte[] frame) {
        chunks.clear();
        band.write(Band.SE_WRI, frame);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            buf.write(chunks.get(i), 0, chunks.get(i).length);
            // Each call gets every byte received so far, not just the newest chunk, with the
            // notify UUID in upper case.
            boolean finished = BleManager.getInstance().onDataChange(Band.SE_NOTIFY.toUpperCase(), buf.toByteArray());
            // onDataChange must return true for the last chunk and false before it, so a reply
            // counts as finished just when all of it is in.
            assertEquals(i == chunks.size() - 1, finished);
        }
    }

    @Test
    public void apduGoesOutFramedAndItsReplyComesBackWithTheStatusWord() {
        // The band's notifications are caught as chunks instead of going over a radio link.
        band.setLink((uuid, value) -> chunks.add(value));
        CardManager card = CardManager.getInstance();
        card.addListener(listener);

        exchange(card.setSePower(true));
        exchange(card.sendSeData(ConvertUtil.strToBytes("00a4040009A00000000386980701")));
        exchange(card.sendSeData(ConvertUtil.strToBytes("00B095001E")));

        assertEquals(true, replies.get(0));
        // The select reply starts with 6F, the ISO 7816 FCI template tag.
        assertTrue(((String) replies.get(1)).startsWith("1:6F"));
        // Reading 0x1E bytes returns 30 data bytes (8 + 2 + 10 + 4 + 4 + 2) and then the 9000
        // status word, after status 1.
        assertEquals("1:" + "3100000000000000" + "0101" + "31012016000123456789" + "20160101" + "20301231" + "0100" + "9000",
                replies.get(2));
        // A null command gives no frame.
        assertNull(card.sendSeData(null));
    }
}

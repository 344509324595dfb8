/*
 * Checks the message codec from MessageHandleFactory: a message is a two-byte BCD code followed by
 * tags, each an id byte, a length and the value. It parses a known vector, rebuilds it byte for
 * byte, and encodes a long tag. SocketFrame is then checked to return its payload and to reject a
 * frame with a changed bit or missing bytes.
 */
package cn.com.melrevik.communication.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.socket.SocketFrame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class MessageCodecTest {
    private final IMessageHandler handler = MessageHandleFactory.getMessageHandler();

    @Test
    public void messageEncodesAsBcdCodeAndTlvTags() throws Exception {
        // the vector of message/test/Test.java: code 1021, tag 02 (20 bytes), tag 03 (32 bytes)
        byte[] vector = FM_Bytes.hexStringToBytes("1021" + "0214" + "0000000001000000000100000000010000000001"
                + "0320" + "0102030402020304010203040202030401020304020203040102030402020304");
        // Length bytes 0x14 and 0x20 make the two tags 20 and 32 bytes long.
        IMessage message = handler.createMessage(vector);
        assertEquals(1021, message.getCode());
        assertEquals(2, message.getTagCount());
        // Tags keep their order, so index 1 is the second tag, id 3.
        assertEquals(3, message.getTag4Index(1).getId());
        assertEquals(32, message.getTag4Id((byte) 3).getBytesVal().length);
        assertArrayEquals(vector, message.toBytes());

        IMessage big = handler.createMessage(9000);
        ITag tag = handler.createTag((byte) 0xB1);
        tag.addValue(new byte[200]);
        big.addTag(tag);
        byte[] bytes = big.toBytes();
        // 200 is over 127, so the length takes the long form: 81 says one length byte follows, and
        // C8 is 200.
        assertEquals("9000B181C8", FM_Bytes.bytesToHexString(bytes).substring(0, 10));
        assertEquals(200, handler.createMessage(bytes).getTag4Id((byte) 0xB1).getBytesVal().length);
    }

    @Test
    public void socketFrameRejectsAChangedByte() throws Exception {
        byte[] frame = SocketFrame.pack(FM_Bytes.hexStringToBytes("10020105414243"));
        assertEquals("10020105414243", FM_Bytes.bytesToHexString(
                SocketFrame.read(new DataInputStream(new ByteArrayInputStream(frame)), 1000)));
        // Flipping the low bit of one byte is enough for the CRC check to fail.
        frame[5] ^= 1;
        try {
            SocketFrame.read(new DataInputStream(new ByteArrayInputStream(frame)), 1000);
            fail("a changed byte must fail the CRC");
        } catch (IOException expected) {
        }
        try {
            // Dropping the last two bytes leaves the read short, which must raise IOException
            // instead of returning partial data.
            SocketFrame.read(new DataInputStream(new ByteArrayInputStream(frame, 0, frame.length - 2)), 1000);
            fail("a frame cut short must fail");
        } catch (IOException expected) {
        }
    }
}

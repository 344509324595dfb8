package cn.com.melrevik.util.socket;

import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TSM socket frame: len(2, big-endian, counts message and CRC) | BCC of the two length bytes (1)
 * | message | CRC-16 of the message (2, big-endian). One request and its reply per connection.
 */
public class SocketFrame implements DataLengthHandle {

	/**
	 * Reads the 3-byte header and returns the length it announces.
	 */
	@Override
	public int getDataSize(DataInputStream in) throws IOException {
		byte[] head = new byte[3];
		in.readFully(head);
		if (BCCUtil.bcc(head, 0, 2) != head[2]) {
			throw new IOException("frame header check failed");
		}
		return FM_Bytes.bytesToInt(head, 0, 2);
	}

	public static byte[] pack(byte[] message) {
		int len = message.length + 2;
		byte[] frame = new byte[len + 3];
		frame[0] = (byte) (len >> 8);
		frame[1] = (byte) len;
		frame[2] = BCCUtil.bcc(frame, 0, 2);
		System.arraycopy(message, 0, frame, 3, message.length);
		int crc = CRCUtil.crc16(message, 0, message.length);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}

	/**
	 * Reads one frame and returns its message, its CRC checked.
	 */
	public static byte[] read(DataInputStream in, int timeOut) throws IOException {
		byte[] data = ReceiveHandler.instance().receive(new SocketFrame(), timeOut, in);
		if (data == null || data.length < 2) {
			throw new IOException("no frame received");
		}
		int len = data.length - 2;
		if (CRCUtil.crc16(data, 0, len) != FM_Bytes.bytesToInt(data, len, 2)) {
			throw new IOException("frame CRC check failed");
		}
		byte[] message = new byte[len];
		System.arraycopy(data, 0, message, 0, len);
		return message;
	}

	public static void write(OutputStream out, byte[] message) throws IOException {
		out.write(pack(message));
		out.flush();
	}

	/**
	 * Sends one message to host:port and returns the reply message.
	 */
	public static byte[] exchange(String host, int port, int timeOut, byte[] message) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeOut);
			socket.setSoTimeout(timeOut);
			write(socket.getOutputStream(), message);
			return read(new DataInputStream(socket.getInputStream()), timeOut);
		}
	}
}

/*
 * Reads one message from a DataInputStream. When a length handler reports a positive size, it
 * reads exactly that many bytes into a growing buffer under a timeout. Otherwise it reads
 * 1024-byte blocks until read returns nothing more and joins them. The stopped flag is cleared at
 * the start of each sized receive and set by cancel or setStop.
 */
package cn.com.melrevik.util.socket;

import cn.com.melrevik.util.BCCUtil;
import cn.com.melrevik.util.CRCUtil;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.FM_CN;
import cn.com.melrevik.util.FM_Int;
import cn.com.melrevik.util.FM_Long;
import cn.com.melrevik.util.log.FMLog;
import cn.com.melrevik.util.log.LogFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import unnamed.d_;

public class ReceiveHandler {
	private boolean stopped;
	public FMLog log;

	private ReceiveHandler() {
		this.log = null;
	}

	public static ReceiveHandler instance() {
		try {
			return new ReceiveHandler();
		} catch (d_ e) {
			return null;
		}
	}

	public void cancel() {
		try {
			this.setStop(true);
		} catch (d_ e) {
		}}

	public boolean isStop() {
		return this.stopped;
	}

	public byte[] receive(DataLengthHandle dataLengthHandle, int timeOut, DataInputStream input) throws IOException {
		byte[] data = null;
		try {
			int offset = 0;
			this.stopped = false;
			if (this.log == null) {
				// The logger is fetched on the first sized call and then reused.
				this.log = LogFactory.getInstance().getLog();
			}

			if (dataLengthHandle == null) {
				data = this.receive(input);
			}
			else {
				int dataSize = dataLengthHandle.getDataSize(input);
				if (dataSize <= 0) {
					data = this.receive(input);
				}
				else {
					// A timeOut of zero or less falls back to 5000 ms. Elapsed time is checked
					// only before each read, so a blocked read runs on past it.
					int timeOutMax=(timeOut>0)?timeOut:5000;
					// The buffer starts at no more than 1024 bytes and doubles when full, capped
					// at dataSize: for 3000 bytes it grows 1024, 2048, 3000.
					data = new byte[Math.min(dataSize, 1024)];
					long time = System.currentTimeMillis();
					offset = 0;
					while (offset < dataSize) {
						if (System.currentTimeMillis() - time >= timeOutMax) {
							if (this.log != null) {
								log.debug(CRCUtil.endsWith(158, ""), BCCUtil.indexOf("", 180, 123));
							}
							throw new IOException(FM_Long.split("", 246) + timeOutMax + BCCUtil.indexOf("", 360, 39));
						}
						if (offset == data.length) {
							data = Arrays.copyOf(data, (int) Math.min((long) data.length * 2, dataSize));
						}
						int read = input.read(data, offset, data.length - offset);
						// A negative read means the stream ended before dataSize bytes arrived.
						if (read < 0) {
							throw new EOFException();
						}
						offset += read;
					}
				}
			}
		}
		catch (d_ e) {
			return null;
		}

		return data;
	}

	public byte[] receive(DataInputStream input) throws IOException {
		byte[] buffer = null;
		int k = 0;
		byte[] buff = new byte[1024];
		k = input.available();
		if (this.log != null) {
			this.log.debug(FM_CN.startsWith("",36), FM_Int.insert(260, "") + k);
		}

		while (true) {
			// The loop ends only when read returns 0 or less, so it blocks until end of stream. If
			// no bytes arrive at all, null is returned.
			k = input.read(buff);
			if (k <= 0) {
				break;
			}

			if (this.log != null) {
				this.log.debug(BCCUtil.indexOf("", 170, 10), FM_Int.insert(304, "")+ k);
			}

			if (buffer == null) {
				buffer = Arrays.copyOf(buff, k);
			}else {
				buffer = FM_Bytes.join(buffer, Arrays.copyOf(buff, k));
			}
		}

		return buffer;
	}

	public void setStop(boolean stop) {
		try {
			this.stopped = stop;
		}
		catch (d_ e) {
		}
	}
}

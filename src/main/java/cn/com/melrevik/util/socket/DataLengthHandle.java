package cn.com.melrevik.util.socket;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the length header of the next frame on a socket.
 */
public interface DataLengthHandle {

	/**
	 * @return the number of bytes that follow the header; 0 or less to read until the end of the stream
	 */
	int getDataSize(DataInputStream in) throws IOException;
}

/*
 * Builds secure-element request frames by handing framing to native A1501 routines: power on or
 * off, one APDU, or a batch of APDUs. packData picks the builder by type code, 1 for a single APDU
 * and 3 for a batch. Any other code returns null.
 */
package cn.com.cylalix.slmlib.utils.ml;

import cn.com.cylalix.slmlib.jni.A1501;

import java.nio.ByteBuffer;
import java.util.List;

public class MLSePacketReq {

    public static byte[] setSePower(boolean on) {
        byte[] arrData = null;
        if (on) {
            arrData = A1501.openCard();
        } else {
            arrData = A1501.closeCard();
        }
        return arrData;
    }

    public static byte[] setSeData(byte[] data) {
    	return A1501.packSeApdu(data, data.length);
    }

    /**
     * Two commands of 5 and 8 bytes give a 15-byte buffer: 05, five bytes, 08, eight bytes. The
     * length byte keeps only the low 8 bits.
     */
    public static byte[] setSeBatData(List<byte[]> lstData) {
    	// each command is prefixed with its one-byte length
    	int nLen = 0;
    	for(int i = 0; i < lstData.size(); i++) {
    		nLen = nLen + lstData.get(i).length + 1;
    	}
    	
    	ByteBuffer buff = ByteBuffer.allocate(nLen);
    	for(int i = 0; i < lstData.size(); i++) {
    		buff.put((byte)(lstData.get(i).length & 0xff));
    		buff.put(lstData.get(i));
    	}
    	
    	return A1501.packBatData(buff.array(), nLen);
    }

    public byte[] packData(int type, Object data) {
        byte[] arrData = null;
        switch (type) {
            case 1:
                arrData = setSeData((byte[]) data);
                break;
            case 3:
                arrData = setSeBatData((List<byte[]> )data);
                break;
            default:

                break;
        }
        return arrData;
    }
}

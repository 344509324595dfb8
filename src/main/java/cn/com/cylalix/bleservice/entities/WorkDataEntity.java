/*
 * A plain mutable holder whose setters store, and getters return, each field exactly as given; the
 * byte array is kept by reference, not copied.
 */
package cn.com.cylalix.bleservice.entities;

/**
 * 队列中的一次写: service UUID, write characteristic UUID and the bytes.
 */
public class WorkDataEntity {
    private String svr;
    private String wri;
    private byte[] data;

    public String getSvr() {
        return svr;
    }

    public void setSvr(String svr) {
        this.svr = svr;
    }

    public String getWri() {
        return wri;
    }

    public void setWri(String wri) {
        this.wri = wri;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

package cn.com.cylalix.slmlib.entities;

/**
 * One band service: its UUID, the characteristic it notifies on (for the upgrade service the
 * control point) and the one it is written on (for the upgrade service the packet characteristic).
 */
public class ServicePropEntity {
    private String srv;
    private String read;
    private String wri;

    public ServicePropEntity(String srv, String read, String wri) {
        this.srv = srv;
        this.read = read;
        this.wri = wri;
    }

    public String getSrv() {
        return srv;
    }

    public String getRead() {
        return read;
    }

    public String getWri() {
        return wri;
    }
}

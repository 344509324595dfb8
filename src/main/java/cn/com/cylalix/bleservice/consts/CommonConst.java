package cn.com.cylalix.bleservice.consts;

/**
 * BLE服务常量. The band's services and characteristics that the app looks up are in
 * cn.com.cylalix.slmlib.consts.SlmConst.
 */
public final class CommonConst {
    private CommonConst() {
    }

    /**
     * a followed by b; a copy of b when a is null.
     */
    public static byte[] mergeData(byte[] a, byte[] b) {
        if (a == null) {
            return b == null ? null : b.clone();
        }
        if (b == null) {
            return a;
        }
        byte[] arrData = new byte[a.length + b.length];
        System.arraycopy(a, 0, arrData, 0, a.length);
        System.arraycopy(b, 0, arrData, a.length, b.length);
        return arrData;
    }
}

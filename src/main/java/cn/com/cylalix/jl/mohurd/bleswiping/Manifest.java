/*
 * Exposes the app's custom push-message permission name as a string constant.
 */
package cn.com.cylalix.jl.mohurd.bleswiping;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.com.cylalix.jl.mohurd.bleswiping.permission.JPUSH_MESSAGE";
    }
}

/*
 * Plain holder for three profile values, each with a getter and setter: two flags, flash and
 * login, which start false, and an integer guide value that starts at 0.
 */
package cn.com.cylalix.bleswiping.ui.profile;

public class NormalProfile {

    private boolean isFlash = false;//是否闪屏
    private boolean isLogin = false;//是否登陆
    private int guide = 0;//功能引导

    public boolean isFlash() {
        return isFlash;
    }

    public void setIsFlash(boolean isFlash) {
        this.isFlash = isFlash;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public int getGuide() {
        return guide;
    }

    public void setGuide(int guide) {
        this.guide = guide;
    }
}

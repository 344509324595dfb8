package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import org.junit.After;

/** What the account job tests share: the stored user, a view's text, and letting the app's requests end. */
public abstract class AccountTestBase extends AppTestBase {

    protected static UserEntity storedUser() {
        return (UserEntity) new SharePreferencesUtil(app()).getSharePreferences(UserEntity.class);
    }

    protected static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }

    /**
     * Runs the looper until no request of the app has been under way for 200 ms (OkHttp names its thread after
     * the call while it runs it and the reply's handling), so a late reply cannot reach the next step or test.
     */
    @After
    public void settle() {
        long[] quietSince = {0};
        idleUntil(() -> {
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            long now = System.currentTimeMillis();
            quietSince[0] = busy ? 0 : quietSince[0] == 0 ? now : quietSince[0];
            return quietSince[0] != 0 && now - quietSince[0] >= 200;
        }, 5000);
    }
}

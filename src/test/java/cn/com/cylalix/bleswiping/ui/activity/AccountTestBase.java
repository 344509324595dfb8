package cn.com.cylalix.bleswiping.ui.activity;

import android.app.Activity;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.entity.UserEntity;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

/** What the account job tests share: the stored user and a view's text. */
public abstract class AccountTestBase extends AppTestBase {

    protected static UserEntity storedUser() {
        return (UserEntity) new SharePreferencesUtil(app()).getSharePreferences(UserEntity.class);
    }

    protected static String text(Activity screen, String idName) {
        return ((TextView) screen.findViewById(id(idName))).getText().toString();
    }
}

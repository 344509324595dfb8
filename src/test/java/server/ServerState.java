package server;

/**
 * Test-side view of the app server stand-in's state (package-private there): the verify code a phone
 * was sent, as the user would read it in the SMS, and a user's stored fields.
 */
public final class ServerState {

    private ServerState() {
    }

    /** The code 1001 last sent to this phone and not yet used, or null. */
    public static String code(String phone) {
        String[] c = AppServer.codes.get(phone);
        return c == null ? null : c[0];
    }

    /** A field of the user with this name or phone: password, token or a profile field (nickName, telephone, ...). */
    public static String user(String account, String field) {
        AppServer.User u = AppServer.byPhone(account);
        if (u == null) {
            return null;
        }
        if (field.equals("password")) {
            return u.password;
        }
        if (field.equals("token")) {
            return u.token;
        }
        for (String[] f : AppServer.profile(u)) {
            if (f[0].equals(field)) {
                return f[1];
            }
        }
        throw new IllegalArgumentException(field);
    }

    /** The id of the account of this type (1 WeChat, 2 QQ, 3 Weibo) linked to the user, or null. */
    public static String linked(String account, String type) {
        AppServer.User u = AppServer.byPhone(account);
        return u == null ? null : u.linked.get(type);
    }
}

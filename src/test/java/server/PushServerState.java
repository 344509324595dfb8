package server;

/** Test-side view of the app server stand-in: the push registration (1110) it holds for a user. */
public final class PushServerState {

    private PushServerState() {
    }

    /** The registration id the user's phone registered, or null. */
    public static String registrationId(String account) {
        AppServer.User u = AppServer.byPhone(account);
        return u == null ? null : u.push.get("registrationId");
    }
}

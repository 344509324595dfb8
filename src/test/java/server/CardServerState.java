package server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/** Test-side view of what the app server stand-in keeps of a user's transit card: top-up orders and points. */
public final class CardServerState {

    private CardServerState() {
    }

    /** The card top-up orders uploaded with 5017, by order number. */
    public static Map<String, JsonNode> orders(String userName) {
        synchronized (AppServer.class) {
            return new LinkedHashMap<String, JsonNode>(AppServer.users.get(userName).orders);
        }
    }

    public static int points(String userName) {
        synchronized (AppServer.class) {
            return AppServer.users.get(userName).point;
        }
    }
}

package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-side view of what the app server stand-in keeps of a user's sport: uploaded steps, sleep, raw band data, points. */
public final class SportServerState {

    private SportServerState() {
    }

    /** The steps (what "steps") or sleep minutes (what "deepTime", "lightTime", "awTime") the user has on the days from..to. */
    public static int total(String userName, String what, LocalDate from, LocalDate to) {
        synchronized (AppServer.class) {
            AppServer.User u = AppServer.users.get(userName);
            int n = 0;
            if (what.equals("steps")) {
                for (double[] v : u.steps.subMap(from, true, to, true).values()) {
                    n += (int) v[0];
                }
            } else {
                for (Map<String, Object> s : u.sleep.subMap(from, true, to, true).values()) {
                    n += (Integer) s.get(what);
                }
            }
            return n;
        }
    }

    /** The datatype of each raw band record the user sent with 1305, oldest first. */
    public static List<Object> rawTypes(String userName) {
        synchronized (AppServer.class) {
            List<Object> types = new ArrayList<Object>();
            for (Map<String, Object> r : AppServer.users.get(userName).raw) {
                types.add(r.get("datatype"));
            }
            return types;
        }
    }

    public static int points(String userName) {
        synchronized (AppServer.class) {
            return AppServer.users.get(userName).point;
        }
    }
}

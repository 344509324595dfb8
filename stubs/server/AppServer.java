/*
 * Stand-in for the app's back-end server (the one AppConst.SERVER_HOST points at), which cannot be had.
 * A small working server for the app's own protocol: every request is a JSON POST to /api with its
 * operation in "code" (the older wallet requests carry it in "type"); the sign is checked the way
 * ui.utils.CommandUtil makes it, the login password is read with the public half of the app's RSA key,
 * and every reply is computed from the request and the state kept in memory (users, passwords, tokens,
 * profiles, verify codes, devices, uploaded steps and sleep, points and their records, addresses,
 * orders, ads, events). GET /files/<name> serves what the replies point at: firmware images, the update
 * package, pictures and pages.
 * Own program: main() (port from the system property bleswiping.server.port, default 18080); in-process:
 * start(port) / stop(). Each start begins again from the seeded state.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's JSON protocol through a JDK HttpServer. handle sends POST /api to api and GET
 * /files/<name> to the blobs that seed generated, and answers 404 for anything else. api reads the
 * body and takes the operation from "code", or from "type" for the older wallet requests. It then
 * checks the MD5 sign, with ROOT_KEY for 10010 and 10020 and WORK_KEY for every other code, and
 * runs the matching Op from OPS, which reads the Request and fills its reply map. A Fail thrown
 * along that path replaces the reply with an error in the new or the legacy shape. All state sits
 * in static fields that seed rebuilds on each start.
 */
public final class AppServer {

    /** Sign secrets of CommandUtil: getSortWorkStr (all but 10010/10020) and getSortKeyStr. */
    static final String WORK_KEY = "9b92c2ffd3835a415b130008fa4eb901", ROOT_KEY = "88cb1599d697dd23642cb0403f04b779";
    /** Public half of the app's RSA key (AppConst.RSA_PRIVATE_KEY is the private half). */
    static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKFnTAK1uysNFPHeuepCiJ1X+suqfrYDF4OfDOQvA57JpsXnzUGRYJQEHR0T6hdQ1ttIxtO5131C5ZOu2j48ZVVqu6IWmsicl6hiqYusuQzt0rq5ET1OpzzDzpkOz6XJOuFVEnCrx0lCg3/zRk9KX8n6Rhx2R3tAiHtjkI3ZC9TwIDAQAB";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final int MAX_ADDRESSES = 8, SIGN_POINTS = 5, SHARE_POINTS = 5, REGISTER_POINTS = 10, ACTIVE_POINTS = 20;
    static final ObjectMapper JSON = new ObjectMapper().configure(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES, false);
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    interface Op { void run(Request q) throws Exception; }

    static final Map<String, Op> OPS = new HashMap<>();

    static HttpServer http;
    static boolean verbose;
    static String base;

    // ---- state (rebuilt by seed() on every start) ----
    static Map<String, User> users, tokens, linked, devices, byImei;
    static Map<String, String[]> codes, keys;
    static Map<String, String> safeTokens;
    static Map<String, Blob> files;
    static Map<String, Object> firmware, release;
    static List<Map<String, Object>> ads, events, feedback;
    static Set<String> awarded;
    static Random rnd;
    static int seq;

    record Blob(String type, byte[] data) { }

    static final class User {
        final String userName;
        String password, nickName, telephone, gender, height = "0.0", weight = "0", birthday, picture, token;
        String createTime = LocalDateTime.now().format(TIME), signDay, shareDay;
        int point, signDays;
        final Map<String, String> linked = new HashMap<>(), push = new HashMap<>();
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        final Map<String, JsonNode> orders = new LinkedHashMap<>();
        final TreeMap<LocalDate, double[]> steps = new TreeMap<>();
        final TreeMap<LocalDate, Map<String, Object>> sleep = new TreeMap<>();
        final List<Map<String, Object>> pointLog = new ArrayList<>(), exchanges = new ArrayList<>(),
                addresses = new ArrayList<>(), raw = new ArrayList<>();

        User(String userName, String password) {
            this.userName = userName;
            this.password = password;
            users.put(userName, this);
        }
    }

    /** One request: its JSON body and the reply being built. */
    static final class Request {
        final ObjectNode in;
        final Map<String, Object> out = new LinkedHashMap<>();

        Request(ObjectNode in) { this.in = in; }

        String s(String k) {
            JsonNode n = in.get(k);
            return n == null || n.isNull() ? null : n.asText();
        }

        String need(String k) throws Fail {
            String v = s(k);
            if (v == null || v.isEmpty()) throw fail("缺少参数" + k);
            return v;
        }

        int i(String k, int d) {
            try { return Integer.parseInt(s(k).trim()); } catch (RuntimeException e) { return d; }
        }

        double d(String k) {
            try { return Double.parseDouble(s(k).trim()); } catch (RuntimeException e) { return 0; }
        }

        void put(String k, Object v) { out.put(k, v); }
    }

    static final class Fail extends Exception {
        final String code;

        Fail(String code, String des) {
            super(des, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String des) { return new Fail("FAIL", des); }

    // ---- the operations, by code ----
    static {
        OPS.put("1001", q -> { // verify code; the stand-in has no SMS, so the code ends returnDes (SettingPhoneNum reads it there)
            String tel = q.need("telephone"), op = q.need("operationType");
            if (!tel.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            if ("1".equals(op) && byPhone(tel) != null) throw fail("该手机号已注册");
            if ("2".equals(op) && byPhone(tel) == null) throw fail("该手机号未注册");
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(tel, new String[]{code, op});
            q.put("returnDes", "验证码已发送:" + code);
        });
        OPS.put("1002", q -> { // validate a code (it stays valid for the step after); safeToken allows the 1207 reset
            String tel = q.need("telephone");
            String[] c = codes.get(tel);
            if (c == null || !c[0].equals(q.need("validateCode"))) throw fail("验证码错误");
            String st = UUID.randomUUID().toString().replace("-", "");
            safeTokens.put(tel, st);
            q.put("safeToken", st);
        });
        OPS.put("1003", q -> { // e-mail code: kept like the SMS codes, under the address
            String mail = q.need("email");
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(mail, new String[]{code, q.s("operationType")});
            q.put("returnDes", "验证码已发送:" + code);
        });
        OPS.put("1101", q -> { // register
            String name = q.need("username");
            if (byPhone(name) != null) throw fail("该手机号已注册");
            useCode(name, q.need("validateCode"), "1");
            User u = new User(name, newPassword(q.need("password")));
            u.nickName = q.s("nickName");
            u.picture = q.s("picture");
            addPoints(u, "01", REGISTER_POINTS);
        });
        OPS.put("1102", q -> { // login with the RSA-protected password
            User u = byPhone(q.need("loginAccount"));
            String pwd = rsaPassword(q.need("password"));
            if (u == null || u.password == null || !u.password.equals(pwd)) throw fail("用户名或密码错误");
            login(u, q);
        });
        OPS.put("1103", q -> { // user info
            User u = auth(q);
            q.put("userName", u.userName);
            q.put("point", u.point);
            for (String[] f : profile(u)) if (f[1] != null) q.put(f[0], f[1]);
        });
        OPS.put("1104", q -> { // modify user info: the fields sent replace the stored ones
            User u = auth(q);
            if (q.s("nickName") != null) u.nickName = q.s("nickName");
            if (q.s("gender") != null) u.gender = q.s("gender");
            if (q.s("height") != null) u.height = q.s("height");
            if (q.s("weight") != null) u.weight = q.s("weight");
            if (q.s("birthday") != null) u.birthday = q.s("birthday");
            if (q.s("picture") != null) u.picture = q.s("picture");
        });
        OPS.put("1105", q -> { // bind the security phone
            User u = auth(q);
            String tel = q.need("telephone");
            User other = byPhone(tel);
            if (other != null && other != u) throw fail("该手机号已被其他账号绑定");
            useCode(tel, q.need("validateCode"), "4");
            u.telephone = tel;
        });
        OPS.put("1106", q -> { // third-party login; with telephone + code: link the account to that phone
            String key = q.need("type") + ":" + q.need("openid");
            User u = linked.get(key);
            if (u == null) {
                String tel = q.s("telephone");
                if (tel == null) throw new Fail("HAVENODATA", "该账号尚未关联手机号");
                useCode(tel, q.need("validateCode"), "5");
                u = byPhone(tel);
                if (u == null) {
                    u = new User(tel, null);
                    u.telephone = tel;
                    u.nickName = q.s("nickName");
                    u.picture = q.s("picture");
                    u.gender = q.s("gender");
                    addPoints(u, "01", REGISTER_POINTS);
                }
                if (u.linked.containsKey(q.s("type"))) throw new Fail("EXIST_ERROR", "该手机号已关联其他同类账号");
                link(u, q.s("type"), q.s("openid"));
            }
            login(u, q);
        });
        OPS.put("1107", q -> { // logout: the token is no longer valid
            User u = auth(q);
            tokens.remove(u.token);
            u.token = null;
        });
        OPS.put("1108", q -> { // link a third-party account to the logged-in user
            User u = auth(q);
            String type = q.need("type"), id = q.need("openId");
            if (linked.containsKey(type + ":" + id) || u.linked.containsKey(type)) throw new Fail("EXIST_ERROR", "该账号已绑定");
            link(u, type, id);
        });
        OPS.put("1109", q -> { // unlink
            User u = auth(q);
            String id = u.linked.remove(q.need("type"));
            if (id == null) throw fail("未绑定该账号");
            linked.remove(q.s("type") + ":" + id);
        });
        OPS.put("1110", q -> { // push registration
            User u = auth(q);
            u.push.put("registrationId", q.need("registrationId"));
            u.push.put("alias", q.s("alias"));
            u.push.put("tags", q.s("tags"));
        });
        OPS.put("1206", q -> { // change password (old one proves it)
            User u = users.get(q.need("userName"));
            if (u == null) throw fail("用户不存在");
            if (u.password == null || !u.password.equals(plainPassword(q.need("password")))) throw fail("原密码错误");
            u.password = newPassword(q.need("nePassword"));
        });
        OPS.put("1207", q -> { // reset password with the safeToken from 1002
            String tel = q.s("telephone") != null ? q.s("telephone") : q.need("userName");
            String st = safeTokens.get(tel);
            if (st == null || !st.equals(q.s("safeToken"))) throw fail("验证已失效，请重新获取验证码");
            User u = byPhone(tel);
            if (u == null) throw fail("该手机号未注册");
            u.password = newPassword(q.need("password"));
            safeTokens.remove(tel);
        });
        OPS.put("1301", q -> { // bind a band to the user
            User u = auth(q);
            String mac = q.need("deviceMac");
            User other = devices.get(mac);
            if (other != null && other != u) throw fail("该手环已被其他用户绑定");
            devices.put(mac, u);
            u.devices.put(mac, m("deviceMac", mac, "deviceCode", q.s("deviceCode"), "isEncryp", q.s("isEncryp"),
                    "bindTime", LocalDateTime.now().format(TIME)));
        });
        OPS.put("1312", q -> { // the user's bands
            User u = auth(q);
            List<Map<String, Object>> list = new ArrayList<>(u.devices.values());
            q.put("list", list);
            if (!list.isEmpty()) q.put("deviceMac", list.get(list.size() - 1).get("deviceMac"));
        });
        OPS.put("1304", q -> q.out.putAll(firmware)); // firmware check: the current band and SE images
        OPS.put("1305", q -> { // raw band data: kept; sleep frames (datatype 2) are decoded into the day's sleep
            User u = users.get(q.need("userName"));
            if (u == null || u.token == null) throw new Fail("TOKEN_ERROR", "登录超时，请重新登录");
            byte[] data;
            try { data = HEX.parseHex(q.need("syncdata")); } catch (IllegalArgumentException e) { throw fail("数据格式错误"); }
            Map<String, Object> rec = m("id", "R" + (++seq), "bluetooth", q.s("bluetooth"), "datatype", q.s("datatype"),
                    "size", data.length, "time", LocalDateTime.now().format(TIME));
            u.raw.add(rec);
            q.put("openid", rec.get("id"));
            if ("2".equals(q.s("datatype"))) decodeSleep(u, data, q);
        });
        OPS.put("1309", q -> { // event feed: the newest event on top, all of them in list
            auth(q);
            if (events.isEmpty()) throw new Fail("HAVENODATA", "暂无活动");
            q.out.putAll(events.get(0));
            q.put("list", events);
        });
        OPS.put("1401", q -> { // health upload: one entry per day, the latest upload of a day replaces it
            User u = auth(q);
            String type = q.need("type");
            JsonNode list;
            try { list = JSON.readTree(q.need("dataList")); } catch (IOException e) { throw fail("数据格式错误"); }
            for (JsonNode it : list) {
                LocalDate day = day(it.path("createTime").asText());
                u.steps.put(day, new double[]{it.path("stepNumber").asInt(), it.path("kmNumber").asDouble(),
                        it.path("calorieNumber").asDouble()});
            }
            q.put("type", type);
            q.put("count", list.size());
        });
        OPS.put("1403", q -> { // step analysis of the week (W) or month (M) of dateTime, or of dateStart..dateEnd
            User u = auth(q);
            LocalDate[] r = q.s("dateStart") != null ? new LocalDate[]{day(q.s("dateStart")), day(q.need("dateEnd"))}
                    : range(q.need("type"), day(q.need("dateTime")));
            List<Map<String, Object>> list = new ArrayList<>();
            double km = 0, cal = 0;
            int steps = 0;
            for (Map.Entry<LocalDate, double[]> e : u.steps.subMap(r[0], true, r[1], true).entrySet()) {
                double[] v = e.getValue();
                steps += (int) v[0];
                km += v[1];
                cal += v[2];
                list.add(m("calorieNumber", round(v[2]), "stepNumber", (int) v[0], "kmNumber", round(v[1]), "createTime", e.getKey().toString()));
            }
            q.put("type", q.s("type"));
            q.put("calorieNumber", round(cal));
            q.put("kmNumber", round(km));
            q.put("stepNumber", steps);
            q.put("analysisList", list);
        });
        OPS.put("1407", q -> { // sleep analysis of the week (W) or month (M) of date
            User u = auth(q);
            LocalDate[] r = range(q.need("type"), day(q.need("date")));
            List<Map<String, Object>> list = new ArrayList<>(u.sleep.subMap(r[0], true, r[1], true).values());
            int deep = 0, light = 0, aw = 0;
            for (Map<String, Object> s : list) {
                deep += (Integer) s.get("deepTime");
                light += (Integer) s.get("lightTime");
                aw += (Integer) s.get("awTime");
            }
            int total = deep + light + aw;
            q.put("type", q.s("type"));
            q.put("totalDeepTime", deep);
            q.put("totalLightTime", light);
            q.put("totalAwTime", aw);
            q.put("totalTime", total);
            q.put("sleepQuality", total == 0 ? 0 : (deep + light) * 100 / total);
            q.put("sleepList", list);
        });
        OPS.put("1404", q -> { // step rank of a day over all users' uploaded steps
            User u = auth(q);
            LocalDate day = day(q.need("datetime"));
            List<User> ranked = new ArrayList<>();
            for (User x : users.values()) if (x.steps.containsKey(day) && x.steps.get(day)[0] > 0) ranked.add(x);
            ranked.sort((a, b) -> Double.compare(b.steps.get(day)[0], a.steps.get(day)[0]));
            int no = Math.max(q.i("pageNo", 1), 1), size = q.i("pageSize", 10) > 0 ? q.i("pageSize", 10) : 10;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (no - 1) * size; i < Math.min(ranked.size(), no * size); i++) {
                User x = ranked.get(i);
                list.add(m("rankNumber", i + 1, "stepNumber", (int) x.steps.get(day)[0], "nickName", shownName(x),
                        "picture", x.picture == null ? "" : x.picture));
            }
            q.put("stepNumber", u.steps.containsKey(day) ? (int) u.steps.get(day)[0] : 0);
            q.put("rankNumber", ranked.indexOf(u) + 1);
            q.put("nickName", shownName(u));
            q.put("picture", u.picture == null ? "" : u.picture);
            q.put("pageNo", no);
            q.put("pageSize", size);
            q.put("pageCount", ranked.size());
            q.put("rankList", list);
        });
        OPS.put("1501", q -> { // app update: the current release; the app compares versionCode with its own
            q.out.putAll(release);
            q.put("isNew", q.i("versionCode", 0) < (Integer) release.get("versionCode") ? "1" : "0");
        });
        OPS.put("1502", q -> { // feedback
            User u = auth(q);
            feedback.add(m("userName", u.userName, "content", q.need("content"), "time", LocalDateTime.now().format(TIME)));
        });
        OPS.put("1504", q -> q.put("list", ads(q.need("advCode")))); // home banner
        OPS.put("5016", q -> q.put("list", ads(q.need("advCode")))); // ad market
        OPS.put("5001", q -> { // daily sign-in: once a day; day = days signed in a row
            User u = auth(q);
            String today = LocalDate.now().toString();
            if (today.equals(u.signDay)) throw fail("今天已经签到过了");
            u.signDays = LocalDate.now().minusDays(1).toString().equals(u.signDay) ? u.signDays + 1 : 1;
            u.signDay = today;
            addPoints(u, "03", SIGN_POINTS);
            q.put("point", SIGN_POINTS);
            q.put("day", u.signDays);
        });
        OPS.put("5002", q -> q.put("point", auth(q).point)); // the user's points
        OPS.put("5003", q -> { // card activation: points once per card
            User u = auth(q);
            if (!awarded.add("card:" + q.need("cardNo"))) throw fail("该卡已领取过激活积分");
            addPoints(u, "02", ACTIVE_POINTS);
            q.put("point", ACTIVE_POINTS);
        });
        OPS.put("5004", q -> { // signed in today?
            User u = auth(q);
            q.put("signFlag", LocalDate.now().toString().equals(u.signDay) ? "1" : "0");
            q.put("day", u.signDays);
        });
        OPS.put("5005", q -> { // share: points for the first share of a day
            User u = auth(q);
            String today = LocalDate.now().toString();
            int p = today.equals(u.shareDay) ? 0 : SHARE_POINTS;
            u.shareDay = today;
            if (p > 0) addPoints(u, "12", p);
            q.put("point", p);
        });
        OPS.put("5006", q -> { // top-up: one point per yuan, once per order
            User u = auth(q);
            if (!awarded.add("order:" + q.need("orderCode"))) throw fail("该订单已赠送积分");
            int p = (int) q.d("money");
            if (p > 0) addPoints(u, "04", p);
            q.put("point", p);
        });
        OPS.put("5008", q -> { // card spending: one point per yuan (money in fen), once per card transaction
            User u = auth(q);
            JsonNode list;
            try { list = JSON.readTree(q.need("list")); } catch (IOException e) { throw fail("数据格式错误"); }
            int sum = 0;
            for (JsonNode it : list) {
                if (!awarded.add("trans:" + it.path("cardNo").asText() + ":" + it.path("transCode").asText())) continue;
                int p = it.path("money").asInt() / 100;
                if (p > 0) addPoints(u, "1".equals(it.path("consumePlace").asText()) ? "05" : "06", p);
                sum += p;
            }
            q.put("point", sum);
        });
        OPS.put("5014", q -> { // points history, newest first
            User u = auth(q);
            q.put("list", page(u.pointLog, q.i("pageNo", 1), q.i("pageSize", 10)));
            q.put("point", u.point);
        });
        OPS.put("5015", q -> { // exchange records, newest first
            User u = auth(q);
            q.put("list", page(u.exchanges, q.i("pageNo", 1), q.i("pageSize", 10)));
        });
        OPS.put("5007", q -> { // add (type 1) or edit (type 2) an address
            User u = auth(q);
            Map<String, Object> a;
            if ("2".equals(q.need("type"))) {
                a = address(u, q.need("id"));
            } else {
                if (u.addresses.size() >= MAX_ADDRESSES) throw fail("最多只能保存" + MAX_ADDRESSES + "个收货地址");
                a = m("id", String.valueOf(++seq), "defaultFlag", "0");
                u.addresses.add(a);
            }
            for (String k : new String[]{"name", "telephone", "zipCode", "province", "city", "area", "address"})
                if (q.s(k) != null) a.put(k, q.s(k));
            if ("1".equals(q.s("defaultFlag"))) makeDefault(u, a);
            q.put("id", a.get("id"));
        });
        OPS.put("5009", q -> { // the user's addresses
            User u = auth(q);
            q.put("list", page(u.addresses, q.i("pageNo", 1), q.i("pageSize", MAX_ADDRESSES)));
            q.put("total", u.addresses.size());
        });
        OPS.put("5010", q -> { // delete an address
            User u = auth(q);
            u.addresses.remove(address(u, q.need("addressId")));
        });
        OPS.put("5012", q -> { // set (defaultFlag 1) or clear the default address
            User u = auth(q);
            Map<String, Object> a = address(u, q.need("id"));
            if ("1".equals(q.need("defaultFlag"))) makeDefault(u, a);
            else a.put("defaultFlag", "0");
        });
        OPS.put("5017", q -> { // card top-up orders: kept by order number, a later upload updates the order
            User u = auth(q);
            JsonNode list;
            try { list = JSON.readTree(q.need("list")); } catch (IOException e) { throw fail("数据格式错误"); }
            for (JsonNode it : list) u.orders.put(it.path("orderNo").asText(), it);
            q.put("count", list.size());
        });
        // older wallet protocol (imei/msg_id/type): keys, then the password change with DES-protected passwords
        OPS.put("10010", q -> {
            String main = HEX.formatHex(bytes(8));
            keys.put(q.need("imei"), new String[]{main, null});
            q.put("main_key", main);
        });
        OPS.put("10020", q -> {
            String[] k = keys.get(q.need("imei"));
            if (k == null) throw fail("请先获取主密钥");
            k[1] = HEX.formatHex(bytes(8));
            q.put("key", WORK_KEY);
            q.put("pin_key", des(true, k[0], k[1]));
        });
        OPS.put("30050", q -> {
            User u = byImei.get(q.need("imei"));
            if (u == null || u.token == null) throw fail("请先登录");
            String[] k = keys.get(q.s("imei"));
            if (k == null || k[1] == null) throw fail("请先获取工作密钥");
            if (u.password == null || !u.password.equals(des(false, k[1], q.need("password")))) throw fail("原密码错误");
            u.password = newPassword(des(false, k[1], q.need("new_password")));
        });
    }

    // ---- helpers of the operations ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static User byPhone(String account) {
        User u = users.get(account);
        if (u != null) return u;
        for (User x : users.values()) if (account.equals(x.telephone)) return x;
        return null;
    }

    static User auth(Request q) throws Fail {
        String token = q.s("token"), name = q.s("userName");
        User u = token == null ? null : tokens.get(token);
        if (u == null || (name != null && !name.equals(u.userName))) throw new Fail("TOKEN_ERROR", "登录超时，请重新登录");
        return u;
    }

    static void login(User u, Request q) {
        if (u.token != null) tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        if (q.s("deviceId") != null) byImei.put(q.s("deviceId"), u);
        q.put("userName", u.userName);
        q.put("token", u.token);
        q.put("createTime", u.createTime);
        q.put("point", u.point);
    }

    static void link(User u, String type, String openid) {
        u.linked.put(type, openid);
        linked.put(type + ":" + openid, u);
    }

    static void useCode(String to, String code, String op) throws Fail {
        String[] c = codes.get(to);
        if (c == null || !c[0].equals(code) || !op.equals(c[1])) throw fail("验证码错误");
        codes.remove(to);
    }

    static String[][] profile(User u) {
        return new String[][]{{"nickName", u.nickName}, {"telephone", u.telephone}, {"gender", u.gender},
                {"height", u.height}, {"weight", u.weight}, {"birthday", u.birthday}, {"picture", u.picture}};
    }

    static String shownName(User u) {
        return u.nickName != null ? u.nickName : u.userName;
    }

    static void addPoints(User u, String type, int p) {
        u.point += p;
        u.pointLog.add(0, m("pointType", type, "point", p, "dateStr", LocalDateTime.now().format(TIME)));
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> l, int no, int size) {
        if (size <= 0) return l;
        int from = Math.min((Math.max(no, 1) - 1) * size, l.size());
        return l.subList(from, Math.min(from + size, l.size()));
    }

    static Map<String, Object> address(User u, String id) throws Fail {
        for (Map<String, Object> a : u.addresses) if (id.equals(a.get("id"))) return a;
        throw fail("地址不存在");
    }

    static void makeDefault(User u, Map<String, Object> a) {
        for (Map<String, Object> x : u.addresses) x.put("defaultFlag", x == a ? "1" : "0");
    }

    static List<Map<String, Object>> ads(String advCode) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> a : ads) if (advCode.equals(a.get("advCode"))) r.add(a);
        return r;
    }

    static LocalDate day(String s) throws Fail {
        try { return LocalDate.parse(s.trim().substring(0, 10)); } catch (RuntimeException e) { throw fail("日期格式错误"); }
    }

    /** Monday..Sunday of the week (W) or the calendar month (M) holding the day. */
    static LocalDate[] range(String type, LocalDate d) throws Fail {
        if ("W".equals(type)) return new LocalDate[]{d.with(DayOfWeek.MONDAY), d.with(DayOfWeek.SUNDAY)};
        if ("M".equals(type)) return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
        throw fail("type错误");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Band sleep bytes: one 15-minute slot each from yesterday 00:00 (the app's 48-hour scale), 0 = deep,
     * 1 = light, else awake. The night runs from the first to the last sleeping slot.
     */
    static void decodeSleep(User u, byte[] data, Request q) {
        int first = -1, last = -1, n = Math.min(data.length, 192), deep = 0, light = 0, aw = 0;
        for (int i = 0; i < n; i++) if (data[i] == 0 || data[i] == 1) { if (first < 0) first = i; last = i; }
        if (first < 0) return;
        for (int i = first; i <= last; i++) if (data[i] == 0) deep += 15; else if (data[i] == 1) light += 15; else aw += 15;
        LocalDateTime t0 = LocalDate.now().minusDays(1).atStartOfDay();
        String st = t0.plusMinutes(15L * first).format(MINUTE), et = t0.plusMinutes(15L * (last + 1)).format(MINUTE);
        u.sleep.put(LocalDate.parse(et.substring(0, 10)), m("deepTime", deep, "lightTime", light, "awTime", aw, "stime", st, "etime", et));
        q.put("stime", st);
        q.put("etime", et);
        q.put("deepTime", deep);
        q.put("lightTime", light);
        q.put("awTime", aw);
    }

    /** The login password: Base64(RSA_priv("1`" + pwd)) + "`" + Base64(SHA1withRSA), read with the public key. */
    static String rsaPassword(String v) throws Fail {
        int k = v.indexOf('`');
        try {
            Base64.Decoder b64 = Base64.getDecoder();
            byte[] enc = b64.decode(v.substring(0, k)), sign = b64.decode(v.substring(k + 1));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(b64.decode(RSA_PUBLIC_KEY)));
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(key);
            s.update(enc);
            if (s.verify(sign)) {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                for (int i = 0; i < enc.length; i += 128) o.write(c.doFinal(enc, i, Math.min(128, enc.length - i)));
                String t = o.toString(StandardCharsets.UTF_8);
                if (t.startsWith("1`")) return t.substring(2);
            }
        } catch (Exception e) {
            // falls through to the failure below
        }
        throw fail("密码格式错误");
    }

    /** Passwords other than the login's: the login's RSA form or plain text. */
    static String plainPassword(String v) {
        try { return rsaPassword(v); } catch (Fail f) { return v; }
    }

    static String newPassword(String v) throws Fail {
        String p = plainPassword(v);
        if (p.length() < 6 || p.length() > 20) throw fail("密码长度为6到20位");
        return p;
    }

    /** DesTools: DES/ECB/PKCS5Padding, key = first 8 bytes of the hex key, cipher text as upper-case hex. */
    static String des(boolean encrypt, String keyHex, String data) throws Fail {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(HEX.parseHex(keyHex), 8), "DES"));
            return encrypt ? HEX.formatHex(c.doFinal(data.getBytes(StandardCharsets.UTF_8)))
                    : new String(c.doFinal(HEX.parseHex(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw fail("密码格式错误");
        }
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return b;
    }

    /** CommandUtil's sign: non-null top-level fields but sign, "name=value" sorted by name, "&"-joined, + "&key=" + secret, MD5 upper hex. */
    static boolean signOk(ObjectNode in, String secret) throws Exception {
        JsonNode sign = in.get("sign");
        if (sign == null) return false;
        TreeMap<String, String> f = new TreeMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = in.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode v = e.getValue();
            if (!e.getKey().equals("sign") && !v.isNull()) f.put(e.getKey(), v.isValueNode() ? v.asText() : v.toString());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        sb.append("&key=").append(secret);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        return HEX.formatHex(md5).equals(sign.asText());
    }

    // ---- HTTP ----
    static synchronized String api(String body) throws Exception {
        Request q = new Request((ObjectNode) JSON.readTree(body));
        String code = q.s("code");
        boolean legacy = code == null;
        if (legacy) code = q.s("type");
        String deviceId = q.s("deviceId");
        if (legacy) q.out.putAll(m("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS"));
        else q.out.putAll(m("returnCode", "SUCCESS", "returnDes", "SUCCESS"));
        if (deviceId != null) q.put("deviceId", deviceId);
        try {
            if (!signOk(q.in, "10010".equals(code) || "10020".equals(code) ? ROOT_KEY : WORK_KEY)) throw new Fail("SIGN_ERROR", "签名错误");
            Op op = OPS.get(code);
            if (op == null) throw new Fail("CODE_ERROR", "不支持的请求:" + code);
            op.run(q);
        } catch (Fail f) {
            q.out.clear();
            if (!legacy) q.out.putAll(m("returnCode", f.code, "returnDes", f.getMessage()));
            else if ("FAIL".equals(f.code)) q.out.putAll(m("return_code", "SUCCESS", "return_msg", "OK", "result_code", "FAIL", "err_code_des", f.getMessage()));
            else q.out.putAll(m("return_code", "FAIL", "return_msg", f.getMessage()));
            if (deviceId != null) q.put("deviceId", deviceId);
        }
        String reply = JSON.writeValueAsString(q.out);
        if (verbose) System.out.println(code + " " + body + "\n  -> " + reply);
        return reply;
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json;charset=utf-8";
        byte[] body;
        int status = 200;
        try {
            Blob f;
            if ("POST".equals(x.getRequestMethod()) && path.equals("/api")) {
                body = api(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && (f = files.get(path.substring(7))) != null) {
                type = f.type();
                body = f.data();
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    // ---- seeded state ----
    static void seed() throws IOException {
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        linked = new HashMap<>();
        devices = new HashMap<>();
        byImei = new HashMap<>();
        codes = new HashMap<>();
        keys = new HashMap<>();
        safeTokens = new HashMap<>();
        files = new HashMap<>();
        feedback = new ArrayList<>();
        awarded = new HashSet<>();
        rnd = new Random();
        seq = 0;
        LocalDate today = LocalDate.now();
        String[][] people = {{"13800138000", "卡娃", "6800", "9200"}, {"13800138001", "小明", "12050", "7500"}, {"13800138002", "小红", "3300", "0"}};
        for (String[] p : people) {
            User u = new User(p[0], "123456");
            u.nickName = p[1];
            u.createTime = today.minusDays(60).atTime(9, 0).format(TIME);
            addPoints(u, "01", REGISTER_POINTS);
            for (int d = 0; d < 2; d++) {
                int steps = Integer.parseInt(p[2 + d]);
                if (steps > 0) u.steps.put(today.minusDays(d), new double[]{steps, round(steps * 0.0007), round(steps * 0.04)});
                LocalDateTime up = today.minusDays(d).atTime(7, 0); // the night before: 8 hours
                u.sleep.put(today.minusDays(d), m("deepTime", 150 - 30 * d, "lightTime", 300 + 30 * d, "awTime", 30,
                        "stime", up.minusHours(8).format(MINUTE), "etime", up.format(MINUTE)));
            }
        }
        users.get("13800138000").exchanges.add(m("point", 5, "dateStr", today.minusDays(3) + " 10:00:00", "remarks", "兑换运动水杯"));
        ads = new ArrayList<>();
        String[][] adRows = {{"home_adv", "公交卡充值", "002"}, {"home_adv", "积分兑好礼", "004"}, {"home_adv", "便民服务", "001"},
                {"home_adv", "健康生活", null}, {"shop_adv", "运动手环表带", null}, {"shop_adv", "卡娃积分商城", null}};
        for (String[] a : adRows) {
            String id = "ad" + (++seq);
            file(id + ".png", "image/png", png(0x3366CC + seq * 0x101010));
            ads.add(m("advCode", a[0], "title", a[1], "picture", url(id + ".png"), "link", a[2] != null ? a[2] : page(id, a[1])));
        }
        events = new ArrayList<>();
        events.add(m("xpTheme", "周末健步走", "xpDescription", "本周末累计步行两万步，赢取积分奖励", "xpUrl", page("event1", "周末健步走")));
        events.add(m("xpTheme", "绿色出行月", "xpDescription", "乘坐公交刷手环，消费即送积分", "xpUrl", page("event2", "绿色出行月")));
        // the band's software image (versionCode: 8 characters, then x.y.z) and the SE image (SE + two digits)
        String fw = "NTLBAND_1.0.5", se = "SE05";
        // The two images are 4096 and 2048 bytes drawn from a Random seeded with the version
        // string's hash. intelHex wraps them in well-formed Intel HEX records with correct
        // per-record checksums, so a download parses, but the content is no program a band could
        // run.
        file("fw_" + fw + ".hex", "text/plain", intelHex(fw, 4096));
        file("se_" + se + ".hex", "text/plain", intelHex(se, 2048));
        firmware = m("versionCode", fw, "versionLog", "优化计步精度，提升连接稳定性", "julianVersionPath", url("fw_" + fw + ".hex"),
                "seVersionCode", se, "seVersionLog", "提升刷卡兼容性", "seJulianVersionPath", url("se_" + se + ".hex"));
        String vn = "1.003.1028.0";
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // The update package is a zip holding only release.txt with the version name. It is served
        // with the Android package content type but has no manifest or code, so unlike a real
        // release it cannot be installed.
        try (ZipOutputStream z = new ZipOutputStream(apk)) {
            z.putNextEntry(new ZipEntry("release.txt"));
            z.write(vn.getBytes(StandardCharsets.UTF_8));
        }
        file("slm-" + vn + ".apk", "application/vnd.android.package-archive", apk.toByteArray());
        release = m("versionCode", 14, "versionname", vn, "versionlog", "修复已知问题，优化运动数据同步", "versionisforce", "0",
                "apkUrl", url("slm-" + vn + ".apk"));
    }

    static String url(String name) {
        return base + "/files/" + name;
    }

    static void file(String name, String type, byte[] b) {
        files.put(name, new Blob(type, b));
    }

    static String page(String id, String title) {
        file(id + ".html", "text/html;charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
        return url(id + ".html");
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * 64];
        for (int x = 0; x < 64; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 64; y++) z.write(row);
        }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", pixels.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        o.writeBytes(t);
        o.writeBytes(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A firmware image of n bytes (made from its version) as Intel HEX: 16-byte data records, then EOF. */
    static byte[] intelHex(String version, int n) {
        byte[] data = new byte[n];
        new Random(version.hashCode()).nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (int a = 0; a < n; a += 16) {
            int len = Math.min(16, n - a), sum = len + (a >> 8) + (a & 0xFF);
            sb.append(String.format(":%02X%04X00", len, a));
            for (int i = a; i < a + len; i++) {
                sb.append(String.format("%02X", data[i] & 0xFF));
                sum += data[i] & 0xFF;
            }
            sb.append(String.format("%02X\n", (-sum) & 0xFF));
        }
        return sb.append(":00000001FF\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- start / stop ----
    public static synchronized void start(int port) throws IOException {
        stop();
        // The server is bound to localhost only, so unlike a back end reached by host name, only
        // programs on this machine can reach it. A port of 0 makes the system pick a free port,
        // and base is built from the port actually bound, so every URL handed out by url() points
        // back at this instance.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        seed();
        http.createContext("/", AppServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start(Integer.getInteger("bleswiping.server.port", 18080));
        System.out.println("app server stand-in at " + base + "/api");
        Thread.currentThread().join();
    }
}

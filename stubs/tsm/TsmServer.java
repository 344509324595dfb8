/*
 * Stand-in for the TSM (trusted service manager) server that the card SDK (cn.com.melrevik
 * NfcosClientManager) talks to for accounts, recharge orders, card load scripts and invoices. The real
 * TSM is an outside service; this one keeps users, sessions and orders in memory and speaks the SDK's messages (TsmProtocol, tsm.def) in SocketFrame frames on localhost.
 *
 * Run:   java -cp target/classes tsm.TsmServer [port]   (default: -Dbleswiping.tsm.port or 18081)
 * Tests: TsmServer.start(0), then set bleswiping.tsm.port to getPort().
 *
 * Payment: applyPay opens an order "waitForPay" with a UnionPay transaction number (tn). The app pays
 * through UnionPay and calls recharge only after pay_result "success"; that recharge call is what tells
 * this stand-in the order was paid (waitForPay -> hasPaid). A load then runs as a PBOC e-purse load:
 * INITIALIZE FOR LOAD (MAC1 checked), CREDIT FOR LOAD (MAC2 made here), with the load key shared with
 * the band's secure-element stand-in (stubs/band/Purse.java).
 */
package tsm;

import static cn.com.melrevik.nfcos.client.libs.general.TsmProtocol.*;

import cn.com.melrevik.communication.message.IMessage;
import cn.com.melrevik.communication.message.ITag;
import cn.com.melrevik.communication.message.exception.FMCommunicationMessageException;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.util.FM_Bytes;
import cn.com.melrevik.util.socket.SocketFrame;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each loopback connection with exactly one SocketFrame reply and then closes it, and
 * handle is synchronized, so all users, sessions and orders change under one lock. A card
 * operation spans two requests: RECHARGE, DO_UNSOLVED_ORDER or DELETE_APP stores a Pending step
 * under the session key and returns APDUs, and the next SCRIPT_RESULT for that session removes it
 * and judges the card's last answer. A load moves the order from hasPaid to unsettled when CREDIT
 * FOR LOAD is sent, then to success on a six-byte 9000 answer, or back to hasPaid on any other
 * answer.
 */
public class TsmServer {
    /** Load key (DLK, key index 01) of every card. */
    static final byte[] LOAD_KEY = FM_Bytes.hexStringToBytes("404142434445464748494A4B4C4D4E4F");
    static final byte[] TERMINAL_ID = FM_Bytes.hexStringToBytes("000000000001");
    /** Largest order, and largest balance a card may reach, in cents. */
    private static final int MAX_AMOUNT = 100000;
    private static final int STEP_INIT = 1, STEP_CREDIT = 2, STEP_DELETE = 3;

    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Pending> scripts = new HashMap<String, Pending>();
    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private int sequence;

    private static class Order {
        long id;
        String user;
        int amount;
        int channel;
        int cardAppType;
        byte[] appNo;
        String tn;
        String date;
        String time;
        EnumOrderStatus status = EnumOrderStatus.waitForPay;
        String invoiceToken;
        /** Online ATC the card had when CREDIT FOR LOAD was last sent, and the balance before it. */
        Integer loadAtc;
    }

    private static class Pending {
        final int step;
        final Order order;

        Pending(int step, Order order) {
            this.step = step;
            this.order = order;
        }
    }

    private static class TsmError extends Exception {
        final String code;

        TsmError(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private TsmServer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        TsmServer server = new TsmServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        System.out.println("TSM stand-in listening on localhost:" + server.getPort());
        server.serve();
    }

    /**
     * Starts serving on localhost:port (0 = any free port) in a background thread.
     */
    public static TsmServer start(int port) throws IOException {
        final TsmServer server = new TsmServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.serve();
            }
        }, "tsm-stand-in");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(15000);
                byte[] request = SocketFrame.read(new DataInputStream(socket.getInputStream()), 15000);
                SocketFrame.write(socket.getOutputStream(), handle(request));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("TSM stand-in: " + e);
                }
            }
        }
    }

    synchronized byte[] handle(byte[] bytes) throws IOException {
        int code = 0;
        try {
            IMessage request = handler().createMessage(bytes);
            code = request.getCode();
            if (!request.isValid()) {
                throw new TsmError("9998", "报文不完整");
            }
            return reply(code, RESULT_OK, "成功", dispatch(code, request)).toBytes();
        } catch (TsmError e) {
            try {
                return reply(code, e.code, e.getMessage()).toBytes();
            } catch (FMCommunicationMessageException f) {
                throw new IOException(f);
            }
        } catch (FMCommunicationMessageException e) {
            try {
                return reply(code, "9998", "报文格式错误").toBytes();
            } catch (FMCommunicationMessageException f) {
                throw new IOException(f);
            }
        }
    }

    private static IMessage reply(int code, String result, String desc, ITag... tags)
            throws FMCommunicationMessageException {
        IMessage reply = message(code + REPLY, tag(RESULT_CODE, result), tag(RESULT_DESC, desc));
        for (ITag tag : tags) {
            reply.addTag(tag);
        }
        return reply;
    }

    private ITag[] dispatch(int code, IMessage request) throws TsmError, FMCommunicationMessageException {
        switch (code) {
            case REGISTER:
                return register(text(request, USER), text(request, PASSWORD));
            case LOGIN:
                return login(text(request, USER), text(request, PASSWORD));
            case LOGOUT:
                sessions.remove(sessionKey(request));
                return new ITag[0];
            case MODIFY_PASSWORD:
                return modifyPassword(user(request), text(request, PASSWORD), text(request, NEW_PASSWORD));
            case APPLY_PAY:
                return applyPay(user(request), request);
            case RECHARGE:
                return recharge(sessionKey(request), order(request), bytes(request, SDK_INFO));
            case DO_UNSOLVED_ORDER:
                return doUnsolvedOrder(sessionKey(request), order(request), bytes(request, SDK_INFO));
            case SCRIPT_RESULT:
                return scriptResult(sessionKey(request), all(request, R_APDU));
            case QUERY_MAIN_ORDERS:
            case QUERY_BUSINESS_ORDERS:
                return queryOrders(code, user(request), request);
            case QUERY_MAIN_ORDER:
                return new ITag[]{mainOrderTag(order(request))};
            case QUERY_BUSINESS_ORDER:
                return new ITag[]{businessOrderTag(order(request))};
            case GET_INVOICE_TOKEN:
                return invoiceToken(order(request));
            case DO_REFUND:
                return changeStatus(order(request), EnumOrderStatus.hasPaid, EnumOrderStatus.apilyForRefund);
            case ORDER_CANCEL:
                return changeStatus(order(request), EnumOrderStatus.waitForPay, EnumOrderStatus.invalid);
            case DELETE_APP:
                user(request);
                scripts.put(sessionKey(request), new Pending(STEP_DELETE, null));
                return new ITag[]{tag(C_APDU, FM_Bytes.join(FM_Bytes.hexStringToBytes("80E400000B4F09"),
                        FM_Bytes.hexStringToBytes(EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getAid())))};
            default:
                throw new TsmError("9999", "不支持的业务");
        }
    }

    // ---------------------------------------------------------------- accounts

    private ITag[] register(String user, String password) throws TsmError {
        if (users.containsKey(user)) {
            throw new TsmError("1101", "用户已存在");
        }
        users.put(user, password);
        return new ITag[0];
    }

    /**
     * The first login of a user (the band's SEID) opens its account with that password.
     */
    private ITag[] login(String user, String password) throws TsmError, FMCommunicationMessageException {
        String known = users.get(user);
        if (known == null) {
            users.put(user, password);
        } else if (!known.equals(password)) {
            throw new TsmError("1103", "用户名或密码错误");
        }
        byte[] session = new byte[8];
        random.nextBytes(session);
        sessions.put(FM_Bytes.bytesToHexString(session), user);
        return new ITag[]{tag(SESSION, session)};
    }

    private ITag[] modifyPassword(String user, String oldPassword, String newPassword) throws TsmError {
        if (!users.get(user).equals(oldPassword)) {
            throw new TsmError("1103", "用户名或密码错误");
        }
        users.put(user, newPassword);
        return new ITag[0];
    }

    private static String sessionKey(IMessage request) throws FMCommunicationMessageException {
        return FM_Bytes.bytesToHexString(bytes(request, SESSION));
    }

    private String user(IMessage request) throws TsmError, FMCommunicationMessageException {
        String user = sessions.get(sessionKey(request));
        if (user == null) {
            throw new TsmError("1102", "请先登录");
        }
        return user;
    }

    private Order order(IMessage request) throws TsmError, FMCommunicationMessageException {
        String user = user(request);
        byte[] id = bytes(request, ORDER_ID);
        Order order = (id == null || id.length != 8) ? null : orders.get(FM_Bytes.bytesToLong(id));
        if (order == null || !order.user.equals(user)) {
            throw new TsmError("1104", "订单不存在");
        }
        return order;
    }

    // ---------------------------------------------------------------- orders

    private ITag[] applyPay(String user, IMessage request) throws TsmError, FMCommunicationMessageException {
        int amount = intVal(request, AMOUNT);
        if (amount <= 0 || amount > MAX_AMOUNT) {
            throw new TsmError("1107", "充值金额无效");
        }
        for (Order order : orders.values()) {
            if (order.user.equals(user) && order.status == EnumOrderStatus.unsettled) {
                throw new TsmError("1106", "您有一笔可疑订单，请先处理");
            }
        }
        Date now = new Date();
        Order order = new Order();
        sequence++;
        order.id = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(now)) * 100000 + sequence;
        order.user = user;
        order.amount = amount;
        order.channel = intVal(request, ACTIVITY_OR_CHANNEL);
        order.cardAppType = intVal(request, CARD_APP_TYPE);
        order.appNo = bytes(request, SDK_INFO);
        order.tn = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%07d", sequence);
        order.date = new SimpleDateFormat("yyyyMMdd").format(now);
        order.time = new SimpleDateFormat("HHmmss").format(now);
        orders.put(order.id, order);
        return new ITag[]{mainOrderTag(order)};
    }

    private ITag[] queryOrders(int code, String user, IMessage request) throws FMCommunicationMessageException {
        List<byte[]> statuses = all(request, ORDER_STATUS);
        int start = intVal(request, START);
        int count = intVal(request, COUNT);
        List<Order> mine = new ArrayList<Order>();
        for (Order order : orders.values()) {
            if (order.user.equals(user) && order.cardAppType == intVal(request, CARD_APP_TYPE)
                    && (statuses.isEmpty() || containsStatus(statuses, order.status))) {
                mine.add(0, order);
            }
        }
        List<ITag> tags = new ArrayList<ITag>();
        for (int i = start; i < Math.min(mine.size(), start + count); i++) {
            tags.add((code == QUERY_MAIN_ORDERS) ? mainOrderTag(mine.get(i)) : businessOrderTag(mine.get(i)));
        }
        return tags.toArray(new ITag[0]);
    }

    private static boolean containsStatus(List<byte[]> statuses, EnumOrderStatus status) {
        for (byte[] value : statuses) {
            if (FM_Bytes.bytesToInt(value, 0, 4) == status.getId()) {
                return true;
            }
        }
        return false;
    }

    private ITag[] invoiceToken(Order order) throws TsmError, FMCommunicationMessageException {
        if (order.status != EnumOrderStatus.success) {
            throw new TsmError("1109", "仅交易成功的订单可以开发票");
        }
        if (order.invoiceToken == null) {
            byte[] token = new byte[8];
            random.nextBytes(token);
            order.invoiceToken = FM_Bytes.bytesToHexString(token);
        }
        return new ITag[]{tag(INVOICE_TOKEN, order.invoiceToken)};
    }

    private static ITag[] changeStatus(Order order, EnumOrderStatus from, EnumOrderStatus to)
            throws TsmError, FMCommunicationMessageException {
        if (order.status != from) {
            throw new TsmError("1105", "订单状态不允许此操作");
        }
        order.status = to;
        return new ITag[]{tag(ORDER_STATUS, to.getId())};
    }

    private static ITag mainOrderTag(Order order) throws FMCommunicationMessageException {
        return nested(MAIN_ORDER, tag(ORDER_ID, FM_Bytes.longToBytes(order.id)), businessOrderTag(order),
                nested(PAY_ORDER, tag(ACTIVITY_OR_CHANNEL, order.channel), tag(THIRD_PAY_INFO, order.tn)));
    }

    /**
     * The one business order of a main order; it has the main order's number.
     */
    private static ITag businessOrderTag(Order order) throws FMCommunicationMessageException {
        byte[] id = FM_Bytes.longToBytes(order.id);
        return nested(BUSINESS_ORDER, tag(ORDER_ID, id), tag(MAIN_ORDER_ID, id),
                tag(ORDER_STATUS, order.status.getId()), tag(AMOUNT, order.amount), tag(TRADE_DATE, order.date),
                tag(TRADE_TIME, order.time), tag(SERIAL_NO, order.tn),
                tag(INVOICE_STATUS, (order.invoiceToken == null) ? 0 : 1));
    }

    // ---------------------------------------------------------------- loads

    /**
     * The app calls recharge after UnionPay reported the payment: a waiting order counts as paid
     * from here on.
     */
    private ITag[] recharge(String session, Order order, byte[] appNo) throws TsmError, FMCommunicationMessageException {
        checkCard(order, appNo);
        if (order.status == EnumOrderStatus.waitForPay) {
            order.status = EnumOrderStatus.hasPaid;
        }
        if (order.status != EnumOrderStatus.hasPaid) {
            throw new TsmError("1105", "订单状态不允许此操作");
        }
        return initForLoad(session, order);
    }

    private ITag[] doUnsolvedOrder(String session, Order order, byte[] appNo)
            throws TsmError, FMCommunicationMessageException {
        checkCard(order, appNo);
        if (order.status != EnumOrderStatus.unsettled && order.status != EnumOrderStatus.hasPaid) {
            throw new TsmError("1105", "订单状态不允许此操作");
        }
        return initForLoad(session, order);
    }

    /**
     * An order is loaded onto the card (application serial number) it was applied for.
     */
    private static void checkCard(Order order, byte[] appNo) throws TsmError {
        if (order.appNo != null && appNo != null && !Arrays.equals(order.appNo, appNo)) {
            throw new TsmError("1111", "订单不属于此卡");
        }
    }

    private ITag[] initForLoad(String session, Order order) throws FMCommunicationMessageException {
        scripts.put(session, new Pending(STEP_INIT, order));
        byte[] aid = FM_Bytes.hexStringToBytes(EnumCardAppType.CARD_APP_TYPE_SH_TOUR.getAid());
        byte[] init = FM_Bytes.join(FM_Bytes.join(FM_Bytes.hexStringToBytes("805000020B01"),
                FM_Bytes.intToBytes(order.amount, 4)), FM_Bytes.join(TERMINAL_ID, new byte[]{0x10}));
        return new ITag[]{tag(C_APDU, FM_Bytes.join(FM_Bytes.hexStringToBytes("00A4040009"), aid)),
                tag(C_APDU, FM_Bytes.hexStringToBytes("00A40000023F01")), tag(C_APDU, init),
                tag(ORDER_STATUS, order.status.getId())};
    }

    private ITag[] scriptResult(String session, List<byte[]> responses) throws TsmError, FMCommunicationMessageException {
        Pending pending = scripts.remove(session);
        if (pending == null) {
            throw new TsmError("1105", "没有进行中的卡片操作");
        }
        byte[] last = responses.isEmpty() ? new byte[0] : responses.get(responses.size() - 1);
        boolean ok = last.length >= 2 && last[last.length - 2] == (byte) 0x90 && last[last.length - 1] == 0;
        Order order = pending.order;
        if (pending.step == STEP_DELETE) {
            if (!ok) {
                throw new TsmError("1105", "删除卡片应用失败");
            }
            return new ITag[0];
        }
        if (pending.step == STEP_CREDIT) {
            // 9000 with the TAC: loaded; any other answer: the card refused, nothing was loaded
            if (ok && last.length == 6) {
                order.status = EnumOrderStatus.success;
            } else {
                order.status = EnumOrderStatus.hasPaid;
            }
            return new ITag[]{tag(ORDER_STATUS, order.status.getId())};
        }
        if (!ok || responses.size() < 3 || last.length != 18) {
            return new ITag[]{tag(ORDER_STATUS, order.status.getId())};
        }
        // INITIALIZE FOR LOAD: old balance(4) | ATC(2) | key version(1) | alg id(1) | random(4) | MAC1(4)
        int oldBalance = FM_Bytes.bytesToInt(last, 0, 4);
        int atc = FM_Bytes.bytesToInt(last, 4, 2);
        if (order.status == EnumOrderStatus.unsettled && order.loadAtc != null && atc > order.loadAtc) {
            // the card counted the earlier CREDIT FOR LOAD: that load went through
            order.status = EnumOrderStatus.success;
            return new ITag[]{tag(ORDER_STATUS, order.status.getId())};
        }
        if (oldBalance + order.amount > MAX_AMOUNT) {
            throw new TsmError("1110", "充值后卡内余额将超过上限");
        }
        byte[] amountType = FM_Bytes.join(FM_Bytes.intToBytes(order.amount, 4), new byte[]{0x02});
        byte[] sessionKey = des3(FM_Bytes.join(Arrays.copyOfRange(last, 8, 12),
                FM_Bytes.join(Arrays.copyOfRange(last, 4, 6), new byte[]{(byte) 0x80, 0x00})));
        byte[] mac1 = mac(sessionKey, FM_Bytes.join(Arrays.copyOfRange(last, 0, 4), FM_Bytes.join(amountType, TERMINAL_ID)));
        if (!Arrays.equals(mac1, Arrays.copyOfRange(last, 12, 16))) {
            throw new TsmError("1108", "卡片数据校验失败");
        }
        byte[] dateTime = FM_Bytes.hexStringToBytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        byte[] mac2 = mac(sessionKey, FM_Bytes.join(FM_Bytes.join(amountType, TERMINAL_ID), dateTime));
        order.loadAtc = atc;
        order.status = EnumOrderStatus.unsettled;
        scripts.put(session, new Pending(STEP_CREDIT, order));
        byte[] credit = FM_Bytes.join(FM_Bytes.join(FM_Bytes.hexStringToBytes("805200000B"), dateTime),
                FM_Bytes.join(mac2, new byte[]{0x04}));
        return new ITag[]{tag(C_APDU, credit), tag(ORDER_STATUS, order.status.getId())};
    }

    /**
     * Session key: 3DES (ECB) of the 8-byte input with the load key.
     */
    private static byte[] des3(byte[] input) {
        try {
            byte[] key = FM_Bytes.join(LOAD_KEY, Arrays.copyOf(LOAD_KEY, 8));
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PBOC MAC: DES-CBC, IV 0, over data | 80 | 00.. to a multiple of 8; the first 4 bytes of the last block.
     */
    static byte[] mac(byte[] key, byte[] data) {
        try {
            byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
            padded[data.length] = (byte) 0x80;
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
            byte[] out = cipher.doFinal(padded);
            return Arrays.copyOfRange(out, out.length - 8, out.length - 4);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Band stand-in: the BLE smart band itself (the real one is the vendor's ML band with its
 * firmware). Pure Java, no Android: it receives the bytes written to its GATT characteristics and
 * answers through its notify characteristics, in the frames that cn.com.cylalix.slmlib.utils.ml
 * and com.milink.air.ble.Parser read. It keeps its state (clock, steps per hour, calories, sleep,
 * battery, firmware, config, alarms, notices, the balance shown) between calls and carries the
 * secure element (Purse). stubs/host/band/BandHost puts it behind Robolectric's Bluetooth GATT.
 *
 * Health channel frame: AB 00 00 00 | CRC-16/CCITT-FALSE of bytes 6.. | length(2) | type | sub | payload.
 * SE channel frame: F1 1F (APDU) / F5 5F (system) / F3 3F (SE upgrade) len(1), F7 7F (batch) len(2),
 * then payload and a CRC-16/CCITT-FALSE of all bytes before it.
 */
package band;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Band {

    public static final String HEALTH_SRV = "c3e6fea0-e966-1000-8000-be99c223df6a";
    public static final String HEALTH_WRI = "c3e6fea1-e966-1000-8000-be99c223df6a";
    public static final String HEALTH_NOTIFY = "c3e6fea2-e966-1000-8000-be99c223df6a";
    public static final String SE_SRV = "c3e6feb0-e966-1000-8000-be99c223df6a";
    public static final String SE_WRI = "c3e6feb1-e966-1000-8000-be99c223df6a";
    public static final String SE_NOTIFY = "c3e6feb2-e966-1000-8000-be99c223df6a";
    public static final String DFU_SRV = "00001530-1212-efde-1523-785feabcd123";
    public static final String DFU_CTRL = "00001531-1212-efde-1523-785feabcd123";
    public static final String DFU_PACKET = "00001532-1212-efde-1523-785feabcd123";

    private static final int MTU = 20;

    /** Where the band's notifications go: one call per notification of at most 20 bytes. */
    public interface Link {
        void notify(String characteristic, byte[] value);
    }

    private static class Day {
        final int[] hourly = new int[24];
        int cal;
        final byte[] sleep = new byte[360];
    }

    private final Purse purse = new Purse();
    private final Map<LocalDate, Day> days = new HashMap<LocalDate, Day>();
    private final Map<String, ByteArrayOutputStream> inbox = new HashMap<String, ByteArrayOutputStream>();
    private Link link;
    private Duration clockOffset = Duration.ZERO;

    private int battery = 80;
    private String deviceName = "NTL-B1";
    /** The software version as the app server names its images: 8 characters, then x.y.z. */
    private String firmware = "NTLBAND_1.0.4";
    private int height = 170, weight = 60, sex = 1, age = 30, stepLen = 70;
    private int vibrate = 1, pressVibrate = 1, language = 1, liftWrist = 1;
    private boolean callOn = true, smsOn = true;
    private int sportTarget = 15000;
    /** Three alarms: on, hour, minute, repeat days (bit 6 Sunday, bits 5..0 Monday..Saturday). */
    private final int[][] alarms = {{0, 7, 0, 0x3e}, {0, 8, 0, 0x3e}, {0, 9, 30, 0x41}};
    private String notice;
    private int sleepDay;
    /** Past days' records the app has not fetched: {sub, days back}, pushed one per ack of the app. */
    private final ArrayDeque<int[]> unsynced = new ArrayDeque<int[]>();
    private LocalDate syncedTo;
    private boolean sePowered;
    private int seVersion = 0x12;
    private int shownBalance = -1;
    private int shownPid;
    private ByteArrayOutputStream seUpgrade;
    private int seUpgradeCrc;
    private int dfuState, dfuSize, dfuCrc, dfuPackets, dfuReceipt;
    private boolean dfuValid;
    private ByteArrayOutputStream dfuImage;

    public synchronized void setLink(Link link) {
        this.link = link;
    }

    public Purse purse() {
        return purse;
    }

    // ---- state, as a user or a test sees it on the band ----

    public synchronized LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    /** The user walks: steps are added to the current hour. */
    public synchronized void walk(int steps) {
        Day d = day(0);
        d.hourly[now().getHour()] += steps;
        d.cal = calories(total(d));
    }

    public synchronized int getSteps(int daysBack) {
        return total(day(daysBack));
    }

    public synchronized int getCalories(int daysBack) {
        return day(daysBack).cal;
    }

    public synchronized int getDistance(int daysBack) {
        return distance(total(day(daysBack)));
    }

    public synchronized int[] getHourlySteps(int daysBack) {
        return day(daysBack).hourly.clone();
    }

    public synchronized byte[] getSleep(int daysBack) {
        return day(daysBack).sleep.clone();
    }

    public synchronized int getBattery() {
        return battery;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    public synchronized String getFirmware() {
        return firmware;
    }

    public synchronized int getSportTarget() {
        return sportTarget;
    }

    /** Alarm slot 0..2 as {on, hour, minute, repeat days}. */
    public synchronized int[] getAlarm(int slot) {
        return alarms[slot].clone();
    }

    /** The notice on the band's screen ("SMS name: text" / "CALL name: text"), or null. */
    public synchronized String getNotice() {
        return notice;
    }

    /** Whether the band shows incoming calls (call true) or SMS (call false), as the app set it. */
    public synchronized boolean isNoticeOn(boolean call) {
        return call ? callOn : smsOn;
    }

    /** The card balance the band shows, in cents, or -1 when none is shown. */
    public synchronized int getShownBalance() {
        return shownBalance;
    }

    /** The user presses "find my phone" on the band. */
    public synchronized void findPhone() {
        sendHealth(0x90, 1, new byte[]{(byte) 0x90, 0x04});
    }

    // ---- GATT side ----

    /** The central wrote value to characteristic. */
    public synchronized void write(String characteristic, byte[] value) {
        String uuid = characteristic.toLowerCase();
        if (uuid.equals(DFU_CTRL)) {
            dfuControl(value);
            return;
        }
        if (uuid.equals(DFU_PACKET)) {
            dfuPacket(value);
            return;
        }
        ByteArrayOutputStream buf = inbox.get(uuid);
        if (buf == null) {
            buf = new ByteArrayOutputStream();
            inbox.put(uuid, buf);
        }
        buf.write(value, 0, value.length);
        byte[] data = buf.toByteArray();
        while (data.length > 0) {
            int len = uuid.equals(HEALTH_WRI) ? healthLength(data) : seLength(data);
            if (len < 0) {
                data = new byte[0];
            } else if (len == 0 || data.length < len) {
                break;
            } else {
                byte[] frame = Arrays.copyOf(data, len);
                data = Arrays.copyOfRange(data, len, data.length);
                if (uuid.equals(HEALTH_WRI)) {
                    onHealthFrame(frame);
                } else {
                    onSeFrame(frame);
                }
            }
        }
        buf.reset();
        buf.write(data, 0, data.length);
    }

    /** Whole frame length, 0 while too short to tell, -1 for bytes that start no frame. */
    private static int healthLength(byte[] d) {
        if ((d[0] & 0xff) != 0xab) {
            return -1;
        }
        if (d.length < 8) {
            return 0;
        }
        int len = u16(d, 6);
        return len < 10 ? -1 : len;
    }

    private static int seLength(byte[] d) {
        if (d.length < 2) {
            return 0;
        }
        int p = ((d[0] & 0xff) << 8) | (d[1] & 0xff);
        if (p == 0xf77f) {
            return d.length < 4 ? 0 : u16(d, 2) + 6;
        }
        if (p == 0xf11f || p == 0xf55f || p == 0xf33f) {
            return d.length < 3 ? 0 : (d[2] & 0xff) + 5;
        }
        return -1;
    }

    // ---- health channel ----

    private void onHealthFrame(byte[] f) {
        if (crc(f, 6, f.length) != u16(f, 4)) {
            return;
        }
        int type = f[8] & 0xff;
        int sub = f[9] & 0xff;
        byte[] p = Arrays.copyOfRange(f, 10, f.length);
        switch (type) {
            case 0x04:
                if (p.length >= 6) {
                    LocalDateTime set = LocalDateTime.of(2000 + p[0], p[1], p[2], p[3], p[4], p[5]);
                    clockOffset = Duration.between(LocalDateTime.now(), set);
                    sendHealth(0x04, 0, new byte[0]);
                    queueUnsynced();
                }
                break;
            case 0x08:
                onHealthRequest(sub, p);
                break;
            case 0x9e:
                if (sub == 1) {
                    sendHealth(0x9e, 1, config());
                } else if (sub == 0 && p.length >= 2) {
                    writeConfig(p);
                    sendHealth(0x9e, 0, new byte[]{0x00, p[1]});
                }
                break;
            case 0x90:
                onNotice(sub, p);
                break;
            case 0x00:
                // the app's ack of a pushed packet: the next record it has not fetched, if any
                int[] next = unsynced.poll();
                if (next != null) {
                    onHealthRequest(next[0], new byte[]{(byte) next[1]});
                }
                break;
            default:
                break;
        }
    }

    private void onHealthRequest(int sub, byte[] p) {
        int back = p.length > 0 ? p[0] & 0xff : 0;
        switch (sub) {
            case 1:
            case 3: {
                LocalDate date = now().toLocalDate().minusDays(back);
                int steps = total(day(back));
                byte[] out = Purse.cat(new byte[]{(byte) back, (byte) (date.getYear() - 2000),
                                (byte) date.getMonthValue(), (byte) date.getDayOfMonth()},
                        int4(steps), int4(day(back).cal), int4(distance(steps)),
                        new byte[]{(byte) (sub == 3 ? battery : 0)});
                sendHealth(0x08, sub, out);
                break;
            }
            case 2: {
                byte[] out = new byte[48];
                int[] hourly = day(back).hourly;
                for (int h = 0; h < 24; h++) {
                    out[2 * h] = (byte) (Math.min(hourly[h], 0xffff) >> 8);
                    out[2 * h + 1] = (byte) Math.min(hourly[h], 0xffff);
                }
                sendHealth(0x08, 2, out);
                break;
            }
            case 4: {
                int part = back;
                if (part == 1) {
                    sleepDay = p.length > 1 ? p[1] & 0xff : 0;
                }
                if (part >= 1 && part <= 3) {
                    byte[] out = new byte[121];
                    out[0] = (byte) part;
                    System.arraycopy(day(sleepDay).sleep, (part - 1) * 120, out, 1, 120);
                    sendHealth(0x08, 4, out);
                }
                break;
            }
            case 6:
                if (p.length >= 8) {
                    Day d = day(0);
                    Arrays.fill(d.hourly, 0);
                    d.hourly[now().getHour()] = u32(p, 0);
                    d.cal = u32(p, 4);
                }
                break;
            default:
                break;
        }
    }

    /** At the time sync: the totals (08 01) and hourly steps (08 02) of each day since the last sync (yesterday at the first). */
    private void queueUnsynced() {
        LocalDate today = now().toLocalDate();
        for (long back = syncedTo == null ? 1 : ChronoUnit.DAYS.between(syncedTo, today); back >= 1; back--) {
            unsynced.add(new int[]{1, (int) back});
            unsynced.add(new int[]{2, (int) back});
        }
        syncedTo = today;
    }

    /** The config read reply: 9E control length value; control 35 (repeat days) has no length. */
    private byte[] config() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        tlv(o, 1, height);
        tlv(o, 2, weight);
        tlv(o, 3, sex);
        tlv(o, 4, stepLen);
        tlv(o, 5, vibrate);
        byte[] a = new byte[9];
        for (int i = 0; i < 3; i++) {
            a[3 * i] = (byte) alarms[i][0];
            a[3 * i + 1] = (byte) alarms[i][1];
            a[3 * i + 2] = (byte) alarms[i][2];
        }
        tlv(o, 7, a);
        o.write(0x9e);
        o.write(35);
        for (int i = 0; i < 3; i++) {
            o.write(alarms[i][3]);
        }
        tlv(o, 8, age);
        tlv(o, 13, new byte[]{0, (byte) language, (byte) liftWrist});
        tlv(o, 20, deviceName.getBytes(StandardCharsets.US_ASCII));
        tlv(o, 22, firmware.getBytes(StandardCharsets.US_ASCII));
        tlv(o, 37, pressVibrate);
        return o.toByteArray();
    }

    private void writeConfig(byte[] p) {
        int i = 0;
        while (i + 2 < p.length && (p[i] & 0xff) == 0x9e) {
            int ctl = p[i + 1] & 0xff;
            int len = p[i + 2] & 0xff;
            if (i + 3 + len > p.length) {
                break;
            }
            byte[] v = Arrays.copyOfRange(p, i + 3, i + 3 + len);
            int v0 = len > 0 ? v[0] & 0xff : 0;
            switch (ctl) {
                case 5:
                    vibrate = v0;
                    break;
                case 6:
                    if (len == 4) {
                        sportTarget = u32(v, 0);
                    }
                    break;
                case 7:
                    if (len == 5 && v0 < 3) {
                        alarms[v0] = new int[]{v[1] & 0xff, v[2] & 0xff, v[3] & 0xff, v[4] & 0x7f};
                    }
                    break;
                case 9:
                    callOn = v0 == 1;
                    break;
                case 10:
                    smsOn = v0 == 1;
                    break;
                case 13:
                    if (len == 3) {
                        if ((v[1] & 0xff) != 0xff) {
                            language = v[1] & 0xff;
                        }
                        liftWrist = v[2] & 0xff;
                    }
                    break;
                case 37:
                    pressVibrate = v0;
                    break;
                default:
                    break;
            }
            i += 3 + len;
        }
    }

    private void onNotice(int sub, byte[] p) {
        if (sub == 4) {
            if (notice != null && notice.startsWith("CALL")) {
                notice = null;
            }
            return;
        }
        if (p.length < 1 || p.length < 1 + (p[0] & 0xff)) {
            return;
        }
        int n = p[0] & 0xff;
        String name = new String(p, 1, n, StandardCharsets.UTF_8);
        String text = new String(p, 1 + n, p.length - 1 - n, StandardCharsets.UTF_8);
        if (sub == 2 && smsOn) {
            notice = "SMS " + name + ": " + text;
        } else if (sub == 3 && callOn) {
            notice = "CALL " + name + ": " + text;
        }
    }

    private void sendHealth(int type, int sub, byte[] payload) {
        int len = 10 + payload.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xab;
        f[6] = (byte) (len >> 8);
        f[7] = (byte) len;
        f[8] = (byte) type;
        f[9] = (byte) sub;
        System.arraycopy(payload, 0, f, 10, payload.length);
        int c = crc(f, 6, len);
        f[4] = (byte) (c >> 8);
        f[5] = (byte) c;
        send(HEALTH_NOTIFY, f);
    }

    // ---- SE channel ----

    private void onSeFrame(byte[] f) {
        int n = f.length;
        if (crc(f, 0, n - 2) != u16(f, n - 2)) {
            return;
        }
        int head = (f[0] & 0xff) == 0xf7 ? 4 : 3;
        byte[] p = Arrays.copyOfRange(f, head, n - 2);
        switch (f[0] & 0xff) {
            case 0xf5:
                if (p.length == 2 && (p[0] & 0xff) == 0xa0) {
                    sePowered = p[1] == 0x01;
                    purse.reset();
                    sendSe(0xf5, 0x5f, p);
                } else if (p.length >= 1 && (p[0] & 0xff) == 0xa2) {
                    sendSe(0xf5, 0x5f, new byte[]{(byte) 0xa2, (byte) seVersion});
                }
                break;
            case 0xf1:
                sendSe(0xf1, 0x1f, sePowered ? purse.transmit(p) : Purse.sw(0x6985));
                break;
            case 0xf7:
                onBatch(p);
                break;
            case 0xf3:
                onSeUpgrade(p);
                break;
            default:
                break;
        }
    }

    /** Balance display: first entry (show, pid), then the APDUs that read the balance. */
    private void onBatch(byte[] p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] last = null;
        int i = 0;
        boolean first = true;
        boolean show = false;
        while (i < p.length && i + 1 + (p[i] & 0xff) <= p.length) {
            byte[] e = Arrays.copyOfRange(p, i + 1, i + 1 + (p[i] & 0xff));
            i += 1 + e.length;
            if (first) {
                first = false;
                show = e.length > 0 && e[0] == 0x01;
                shownPid = e.length > 1 ? e[1] & 0xff : 0;
                continue;
            }
            last = purse.transmit(e);
            out.write(last.length);
            out.write(last, 0, last.length);
        }
        if (!show) {
            shownBalance = -1;
        } else if (last != null && last.length == 6 && (last[4] & 0xff) == 0x90 && last[5] == 0) {
            shownBalance = u32(last, 0);
        }
        sendSe(0xf7, 0x7f, out.toByteArray());
    }

    /** SE firmware: 01 size(4) crc(2) start, 02 data, 03 check; answered cmd status. */
    private void onSeUpgrade(byte[] p) {
        if (p.length < 1) {
            return;
        }
        int cmd = p[0] & 0xff;
        int status = 1;
        if (cmd == 1 && p.length == 7) {
            seUpgrade = new ByteArrayOutputStream();
            seUpgradeCrc = u16(p, 5);
            status = 0;
        } else if (cmd == 2 && seUpgrade != null) {
            seUpgrade.write(p, 1, p.length - 1);
            status = 0;
        } else if (cmd == 3 && seUpgrade != null) {
            byte[] image = seUpgrade.toByteArray();
            seUpgrade = null;
            if (crc(image, 0, image.length) == seUpgradeCrc) {
                seVersion++;
                status = 0;
            }
        }
        sendSe(0xf3, 0x3f, new byte[]{(byte) cmd, (byte) status});
    }

    private void sendSe(int p1, int p2, byte[] payload) {
        int head = p1 == 0xf7 ? 4 : 3;
        byte[] f = new byte[head + payload.length + 2];
        f[0] = (byte) p1;
        f[1] = (byte) p2;
        if (head == 4) {
            f[2] = (byte) (payload.length >> 8);
        }
        f[head - 1] = (byte) payload.length;
        System.arraycopy(payload, 0, f, head, payload.length);
        int c = crc(f, 0, head + payload.length);
        f[f.length - 2] = (byte) (c >> 8);
        f[f.length - 1] = (byte) c;
        send(SE_NOTIFY, f);
    }

    // ---- firmware upgrade (Nordic legacy DFU) ----

    private void dfuControl(byte[] v) {
        if (v.length == 0) {
            return;
        }
        switch (v[0]) {
            case 0x01:
                // Start DFU in Nordic legacy DFU carries an image-type byte after the opcode; this
                // stub ignores it and only moves to the state where the packet characteristic
                // takes the image size.
                dfuState = 1;
                break;
            case 0x02:
                dfuState = 2;
                break;
            case 0x03:
                dfuState = 3;
                dfuImage = new ByteArrayOutputStream();
                dfuPackets = 0;
                break;
            case 0x04:
                boolean ok = dfuImage != null && crc(dfuImage.toByteArray(), 0, dfuImage.size()) == dfuCrc;
                dfuValid = ok;
                send(DFU_CTRL, new byte[]{0x10, 0x04, (byte) (ok ? 0x01 : 0x05)});
                break;
            case 0x05:
                // activate: a validated image becomes the running software, one patch version up
                if (dfuValid) {
                    // A real Nordic legacy DFU target resets on activate and boots the image it
                    // received. This stub keeps running with the connection up and only raises the
                    // last number of the version string, e.g. "NTLBAND_1.0.4" becomes
                    // "NTLBAND_1.0.5"; the image bytes themselves are thrown away.
                    int dot = firmware.lastIndexOf('.') + 1;
                    firmware = firmware.substring(0, dot) + (Integer.parseInt(firmware.substring(dot)) + 1);
                }
                dfuValid = false;
                dfuState = 0;
                dfuImage = null;
                break;
            case 0x08:
                // Legacy DFU sends the packet-receipt interval as a two-byte little-endian count
                // after the opcode. This stub reads only the low byte, so an interval of 256 or
                // more is taken modulo 256, and 256 itself turns receipts off.
                dfuReceipt = v.length > 1 ? v[1] & 0xff : 0;
                break;
            default:
                break;
        }
    }

    private void dfuPacket(byte[] v) {
        if (dfuState == 1 && v.length == 4) {
            // Legacy DFU sends the image size little-endian, but u32 reads these four bytes
            // big-endian. A writer that follows the Nordic byte order would therefore set a
            // different dfuSize here, which changes when the stub sends the 10 03 01 "all
            // received" reply.
            dfuSize = u32(v, 0);
            send(DFU_CTRL, new byte[]{0x10, 0x01, 0x01});
        } else if (dfuState == 2 && v.length == 2) {
            dfuCrc = u16(v, 0);
            send(DFU_CTRL, new byte[]{0x10, 0x02, 0x01});
        } else if (dfuState == 3) {
            dfuImage.write(v, 0, v.length);
            dfuPackets++;
            if (dfuImage.size() >= dfuSize) {
                dfuState = 4;
                send(DFU_CTRL, new byte[]{0x10, 0x03, 0x01});
            } else if (dfuReceipt > 0 && dfuPackets % dfuReceipt == 0) {
                int n = dfuImage.size();
                send(DFU_CTRL, new byte[]{0x11, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            }
        }
    }

    // ---- helpers ----

    private void send(String characteristic, byte[] frame) {
        if (link == null) {
            return;
        }
        for (int i = 0; i < frame.length; i += MTU) {
            link.notify(characteristic, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + MTU)));
        }
    }

    private Day day(int back) {
        LocalDate date = now().toLocalDate().minusDays(back);
        Day d = days.get(date);
        if (d == null) {
            d = new Day();
            int seed = date.getDayOfYear();
            int lastHour = back == 0 ? now().getHour() : 24;
            for (int h = 7; h < Math.min(22, lastHour); h++) {
                d.hourly[h] = 200 + (seed * 37 + h * 53) % 400;
            }
            d.cal = calories(total(d));
            Arrays.fill(d.sleep, (byte) 2);
            // the night before this day: yesterday 22:00 (slot 88) to today 08:00 (slot 128)
            for (int s = 88; s < 128; s++) {
                int phase = (s + seed) % 6;
                d.sleep[s] = (byte) (phase == 5 && s % 4 == 0 ? 2 : phase < 2 ? 0 : 1);
            }
            days.put(date, d);
        }
        return d;
    }

    private static int total(Day d) {
        int n = 0;
        for (int s : d.hourly) {
            n += s;
        }
        return n;
    }

    private int distance(int steps) {
        return steps * stepLen / 100;
    }

    private int calories(int steps) {
        return (int) Math.round(weight * distance(steps) / 1000.0 * 1.036);
    }

    private static void tlv(ByteArrayOutputStream o, int ctl, int value) {
        tlv(o, ctl, new byte[]{(byte) value});
    }

    private static void tlv(ByteArrayOutputStream o, int ctl, byte[] v) {
        o.write(0x9e);
        o.write(ctl);
        o.write(v.length);
        o.write(v, 0, v.length);
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int u16(byte[] d, int pos) {
        return ((d[pos] & 0xff) << 8) | (d[pos + 1] & 0xff);
    }

    private static int u32(byte[] d, int pos) {
        return (u16(d, pos) << 16) | u16(d, pos + 2);
    }

    /** CRC-16/CCITT-FALSE (poly 1021, init FFFF) of d[from..to). */
    static int crc(byte[] d, int from, int to) {
        int c = 0xffff;
        for (int i = from; i < to; i++) {
            c ^= (d[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
        }
        return c & 0xffff;
    }
}

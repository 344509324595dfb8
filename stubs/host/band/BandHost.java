/*
 * Band stand-in (test scope): puts the band (stubs/band/Band) behind Android's Bluetooth
 * GATT as Robolectric provides it. The band is a remote device ("NTL-B1" at ADDRESS) that a LE scan
 * finds; BluetoothDevice.connectGatt to it gives a shadow BluetoothGatt that offers the band's
 * services, hands every characteristic write to the band and returns the band's notifications.
 * GATT callbacks run on one "GATT" thread, as Android runs them on a binder thread.
 */
package band;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import cn.com.cylalix.bleservice.BleService;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BandHost {

    public static final String ADDRESS = "C4:BE:84:12:34:56";
    public static final String NAME = "NTL-B1";
    public static final int RSSI = -55;

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Band band = new Band();
    private final ExecutorService gattThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "band-gatt");
        t.setDaemon(true);
        return t;
    });

    private volatile Relay relay;

    /** Counts what passes between the app and the band; pending: GATT callbacks not yet run. */
    private final AtomicInteger talk = new AtomicInteger(), pending = new AtomicInteger();
    private int talkSeen = -1;
    private long quietSince, quietSinceNanos;

    private BandHost() {
    }

    public Band band() {
        return band;
    }

    /** True once the app has switched on the band's three notifying characteristics. */
    public boolean notificationsOn() {
        Relay r = relay;
        if (r == null) {
            return false;
        }
        synchronized (r.notifying) {
            return r.notifying.size() == 3;
        }
    }

    /**
     * True once nothing has passed between the app and the band for ms of the main looper's clock (so
     * what the app sends on a timer has gone out) and a tenth of that in real time. Call it from the
     * test thread, as idleUntil does.
     */
    public boolean quietFor(long ms) {
        int n = talk.get();
        long now = SystemClock.uptimeMillis(), nanos = System.nanoTime();
        if (n != talkSeen || pending.get() > 0) {
            talkSeen = n;
            quietSince = now;
            quietSinceNanos = nanos;
        }
        return now - quietSince >= ms && nanos - quietSinceNanos >= ms * 100_000;
    }

    /** The radio link drops (the band was briefly out of reach); the band can be connected again. */
    public void dropLink() {
        Relay r = relay;
        if (r != null) {
            gattThread.execute(() -> shadowOf(r.gatt).notifyDisconnection(ADDRESS));
        }
    }

    /**
     * Switches Bluetooth LE on (feature, permissions, adapter) and makes the band a remote device
     * that scans find and connectGatt reaches.
     */
    public static BandHost install(Context context) {
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BandHost host = new BandHost();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(host::attach);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            shadowOf(scanner).addScanResult(new ScanResult(device, null, RSSI, 0L));
        }
        return host;
    }

    /**
     * Makes bindService(BleService) hand over a real BleService's binder (Robolectric does not
     * create bound services itself).
     */
    public static IBinder bindBleService(Context context) {
        Application app = (Application) context.getApplicationContext();
        Intent intent = new Intent(app, BleService.class);
        BleService service = Robolectric.buildService(BleService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BleService.class), binder);
        return binder;
    }

    /**
     * Runs the main looper (advancing its clock in small steps) until cond holds; false on timeout.
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** A new GATT connection to the band: offer its services, relay the callbacks, connect. */
    private void attach(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Relay relay = new Relay(gatt, shadow.getGattCallback());
        this.relay = relay;
        shadow.setGattCallback(relay);
        BluetoothGattService health = service(Band.HEALTH_SRV);
        BluetoothGattService se = service(Band.SE_SRV);
        BluetoothGattService dfu = service(Band.DFU_SRV);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        relay.add(health, Band.HEALTH_WRI, write);
        relay.add(health, Band.HEALTH_NOTIFY, notify);
        relay.add(se, Band.SE_WRI, write);
        relay.add(se, Band.SE_NOTIFY, notify);
        relay.add(dfu, Band.DFU_CTRL, write | notify);
        relay.add(dfu, Band.DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        shadow.addDiscoverableService(health);
        shadow.addDiscoverableService(se);
        shadow.addDiscoverableService(dfu);
        band.setLink(relay);
        gattThread.execute(() -> shadow.notifyConnection(ADDRESS));
    }

    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Between the shadow GATT and the app's callback: feeds the band and delivers its notifications. */
    private class Relay extends BluetoothGattCallback implements Band.Link {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final Set<String> notifying = new HashSet<String>();
        private final java.util.Map<String, BluetoothGattCharacteristic> characteristics =
                new java.util.HashMap<String, BluetoothGattCharacteristic>();

        Relay(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void add(BluetoothGattService service, String uuid, int properties) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
            characteristics.put(uuid, c);
        }

        private void post(Runnable r) {
            talk.incrementAndGet();
            pending.incrementAndGet();
            gattThread.execute(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    talk.incrementAndGet();
                    pending.decrementAndGet();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            String uuid = d.getCharacteristic().getUuid().toString();
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            post(() -> {
                synchronized (notifying) {
                    if (on) {
                        notifying.add(uuid);
                    } else {
                        notifying.remove(uuid);
                    }
                }
                app.onDescriptorWrite(gatt, d, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            String uuid = c.getUuid().toString();
            post(() -> app.onCharacteristicWrite(gatt, c, status));
            post(() -> band.write(uuid, value));
        }

        @Override
        public void notify(String characteristic, byte[] value) {
            BluetoothGattCharacteristic c = characteristics.get(characteristic);
            post(() -> {
                synchronized (notifying) {
                    if (!notifying.contains(characteristic)) {
                        return;
                    }
                }
                c.setValue(value);
                app.onCharacteristicChanged(gatt, c);
            });
        }
    }
}

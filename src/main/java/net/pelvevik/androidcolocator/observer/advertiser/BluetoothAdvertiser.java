/*
 * Drives Bluetooth LE beacon transmission from messages delivered to its own handler. A settings
 * message that differs from the stored one stops and forgets every running advertisement,
 * validates the new list, and builds one transmitter task per entry under a fresh random key.
 * Entries with neither periods nor startTime advertise at once. Entries with periods are cycled by
 * delayed ON and OFF trigger messages, each of which toggles the transmitter and schedules its
 * opposite, aligned to startTime when one is given. EID entries get a freshly encrypted identifier
 * at each ON trigger, and stop messages clear every task.
 */
package net.pelvevik.androidcolocator.observer.advertiser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.pelvevik.androidcolocator.core.ComponentRegistry;
import net.pelvevik.androidcolocator.util.LogSettings;
import net.pelvevik.androidcolocator.util.LogTag;
import net.pelvevik.androidcolocator.util.Logger;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtil;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.BeaconAdvertisement;
import net.pelvevik.androidcolocator.messaging.EID;
import net.pelvevik.androidcolocator.observer.HandlerComponent;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

public final class BluetoothAdvertiser implements Handler.Callback, HandlerComponent {

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Live tasks keyed by a random UUID string; trigger messages carry that key in msg.obj.
     */
    private final Map<String, AdvertisementTask> tasks = new HashMap<>();
    /**
     * Created without a Looper argument, so it binds to the Looper of the constructing thread,
     * which must have one; messages, and the task map they touch, are handled on that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * Last accepted settings; compared with equals() so that an identical settings message is
     * ignored.
     */
    private AndroidBeaconSettings settings;

    public BluetoothAdvertiser(Context context, ComponentRegistry registry) {
        this.context = context;

        registry.register(this);

        // BluetoothManager is only available from API 18; older devices use the default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = ((BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Gives the fixed tx power stored in the beacon for each power level; a level not listed
     * returns 0.
     */
    private static int toTxPower(final BeaconAdvertisement beacon) {
        switch (beacon.power) {
            case ULTRALOW_POWER:
                return -100;
            case LOW_POWER:
                return -75;
            case MEDIUM_POWER:
                return -66;
            case HIGH_POWER:
                return -56;
        }

        return 0;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Run for STOP_BT and STOP_ALL messages; it logs and stops all advertising.
     */
    @Override
    public void reset() {
        int level = LogSettings.level;
        LogTag.BT_ADVERTISER_TAG.toString();
        Logger.log();
        stopAllAdvertising();
    }

    /**
     * Stops every transmitter and empties the task map; any exception is logged and swallowed, and
     * the map is then not cleared.
     */
    public void stopAllAdvertising() {
        try {
            int level = LogSettings.level;
            LogTag.BT_ADVERTISER_TAG.toString();
            Logger.log();

            if (handler != null) {
                try {
                    // Only queued trigger messages are removed here; Runnables posted by
                    // scheduleTrigger still fire later, but their keys no longer match any task
                    // once the map is cleared.
                    handler.removeMessages(MessageType.BT_TRIGGER_ON.what);
                    handler.removeMessages(MessageType.BT_TRIGGER_OFF.what);
                } catch (Exception e) {
                }
            }

            // Stop all ongoing advertising
            for (final AdvertisementTask task : tasks.values()) {
                task.transmitter.stopAdvertising();
            }

            tasks.clear();
        } catch (Exception e) {
            int level = LogSettings.level;
            LogTag.BT_ADVERTISER_TAG.toString();
            Logger.log();
        }
    }

    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes sign extension: byte 0xA5 is -91, which becomes 165 and yields 'a'
            // (165 >>> 4 = 10) and '5'.
            int b = bytes[i] & 0xff;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
        }
        return new String(chars);
    }

    // Derives the 8-byte ephemeral identifier from the EID secret, as a hex string: the secret
    // encrypts the high 16 bits of the time into a rotating key, which encrypts k and the time
    // quantized to 2^k seconds (one 16-byte block each).
    private String encryptEid(final EID eid) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // ECB with no padding needs inputs of exactly 16 bytes. Only the first 16 bytes of the
        // secret form the key, and a shorter secret makes SecretKeySpec throw.
        final Cipher encoder = Cipher.getInstance("AES/ECB/NoPadding");
        encoder.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(eid.secret.toByteArray(), 0, 16, "AES"));
        // Seconds from the millisecond clock. The first block uses only the top two bytes of this
        // value, so the rotating key changes every 65536 seconds.
        final int time = (int)(TimeUtil.currentTime(context) / 1000);
        byte[] rotatingKey = encoder.doFinal(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xff, 0, 0,
                (byte) (time >>> 24), (byte) (time >>> 16)});
        // Clears the low k bits: with k = 10, time 1000005 becomes 976 * 1024 = 999424, so the
        // identifier stays the same for each 1024-second window.
        final int quantizedTime = time >>> eid.k.intValue() << eid.k.intValue();
        encoder.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rotatingKey, "AES"));
        // Keeps the first 8 of the 16 ciphertext bytes, which gives 16 hex characters.
        byte[] ephemeralId = Arrays.copyOf(
                encoder.doFinal(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, eid.k.byteValue(),
                        (byte) (quantizedTime >>> 24), (byte) (quantizedTime >>> 16), (byte) (quantizedTime >>> 8), (byte) quantizedTime}),
                8);

        return "" + toHexString(ephemeralId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MessageType.BT_SETTINGS_MESSAGE.what) {
            final AndroidBeaconSettings newSettings = (AndroidBeaconSettings) msg.obj;

            // Identical settings leave running advertisements and their schedules untouched.
            if (!newSettings.equals(settings)) {
                int level = LogSettings.level;
                LogTag.BT_ADVERTISER_TAG.toString();
                Logger.log();

                // Stored before validation, so rejected settings are still remembered and an
                // identical resend is ignored.
                settings = newSettings;

                // Old tasks are stopped and dropped before any new one is built, even when the new
                // settings prove invalid.
                stopAllAdvertising();

                try {
                    level = LogSettings.level;
                    LogTag.BT_ADVERTISER_TAG.toString();
                    Logger.log();

                    // The list is valid only if it is non-empty and every entry has an identifier
                    // or an EID, a frequency and a power, with any startTime positive and not in
                    // the future. A single bad entry rejects the whole list.
                    boolean settingsValid = true;
                    if (settings == null || settings.advertisements == null || settings.advertisements.isEmpty()) {
                        settingsValid = false;
                    } else {
                        for (BeaconAdvertisement b : settings.advertisements) {
                            if ((b.identifier != null || b.eid != null) && b.frequency != null && b.power != null) {
                                if (b.startTime != null && (b.startTime <= 0 || b.startTime > TimeUtil.currentTime(context))) {
                                    settingsValid = false;
                                    break;
                                }
                            } else {
                                settingsValid = false;
                                break;
                            }
                        }
                    }

                    // Advertising needs API 21 and an enabled adapter. Otherwise nothing starts,
                    // the settings stay stored, and the message is still reported as handled.
                    if (settingsValid && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (bluetoothAdapter.isEnabled()) {
                            tasks.clear();

                            for (final BeaconAdvertisement beacon : settings.advertisements) {

                                final Beacon newBeacon;
                                final org.altbeacon.beacon.BeaconParser newParser;
                                // A missing major or minor becomes 0.
                                if (beacon.identifier != null) {
                                    newBeacon = new Beacon.Builder()
                                            .setId1(beacon.identifier.UUID)
                                            .setId2(beacon.identifier.major == null ? "0" : beacon.identifier.major.toString())
                                            .setId3(beacon.identifier.minor == null ? "0" : beacon.identifier.minor.toString())
                                            .setManufacturer(0x004c)
                                            .setTxPower(toTxPower(beacon))
                                            .setDataFields(Collections.singletonList(0l))
                                            .build();

                                    newParser = new org.altbeacon.beacon.BeaconParser().setBeaconLayout("");
                                } else {
                                    // The encrypted EID is this beacon's only id. The beacon is
                                    // used only when advertising starts at once; cycled EID tasks
                                    // rebuild it at each ON trigger.
                                    newBeacon = new Beacon.Builder()
                                            .setId1(encryptEid(beacon.eid))
                                            .setManufacturer(0x004c)
                                            .setTxPower(toTxPower(beacon))
                                            .build();

                                    newParser = new org.altbeacon.beacon.BeaconParser().setBeaconLayout("");
                                }

                                final BeaconTransmitter transmitter = new BeaconTransmitter(context, newParser);

                                // LOW, BALANCED and HIGH frequency map to the low-power, balanced
                                // and low-latency advertise modes, and the power switch below
                                // picks the matching tx power level.
                                switch (beacon.frequency) {
                                    case LOW_FREQUENCY:
                                        transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
                                        break;
                                    case BALANCED_FREQUENCY:
                                        transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
                                        break;
                                    case HIGH_FREQUENCY:
                                        transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                                        break;
                                }

                                switch (beacon.power) {
                                    case ULTRALOW_POWER:
                                        transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
                                        break;
                                    case LOW_POWER:
                                        transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
                                        break;
                                    case MEDIUM_POWER:
                                        transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
                                        break;
                                    case HIGH_POWER:
                                        transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                                        break;
                                }

                                // A fresh key for each task means triggers still queued for
                                // cleared tasks find nothing under their old key.
                                final String uid = UUID.randomUUID().toString();
                                tasks.put(uid, new AdvertisementTask(transmitter, newBeacon, beacon.onPeriod, beacon.offPeriod, beacon.startTime, beacon));

                                boolean triggersScheduled = false;

                                long onDelay = 0;

                                // With startTime, the first ON fires at the next boundary of the
                                // onPeriod + offPeriod cycle counted from startTime. For example,
                                // start 1000, on 100, off 200 and now 1750 give a delay of 300 -
                                // 750 % 300 = 150, so ON comes at 1900.
                                if (beacon.startTime != null) {
                                    if (beacon.onPeriod != null && beacon.onPeriod != 0
                                            && beacon.offPeriod != null && beacon.offPeriod != 0) {
                                        final long onOffPeriod = beacon.onPeriod + beacon.offPeriod;

                                        onDelay = delayUntilNextCycle(beacon.startTime, onOffPeriod);

                                        triggersScheduled = true;
                                    } else {
                                        // When startTime comes without both periods, the entry is
                                        // skipped after its task was stored, so that task is never
                                        // started.
                                        level = LogSettings.level;
                                        LogTag.BT_ADVERTISER_TAG.toString();
                                        Logger.log();
                                        continue;
                                    }
                                } else {
                                    if (beacon.onPeriod != null && beacon.onPeriod != 0
                                            && beacon.offPeriod != null && beacon.offPeriod != 0) {
                                        // Without startTime the cycle opens with an off phase, so
                                        // the first ON comes offPeriod after the settings arrive.
                                        onDelay = beacon.offPeriod;

                                        triggersScheduled = true;
                                    }
                                }

                                if (triggersScheduled) {
                                    scheduleTrigger(onDelay, uid, true);
                                } else {
                                    // With no periods and no startTime, the entry advertises
                                    // continuously until the next stop or settings change.
                                    final AdvertisementTask task = tasks.get(uid);
                                    task.transmitter.startAdvertising(task.beacon);
                                    task.isAdvertising = true;
                                    tasks.put(uid, task);
                                }
                            }
                        }
                    }
                    // Reached for valid and invalid settings alike; only an exception falls
                    // through to the log below.
                    return true;
                } catch (Exception e) {
                    // Forgotten, so that the same settings are tried again when they come back.
                    settings = null;
                }
            }
            int level = LogSettings.level;
            LogTag.BT_ADVERTISER_TAG.toString();
            Logger.log();
        } else if (msg.what == MessageType.BT_TRIGGER_ON.what) {
            // An unknown key, such as one from a cleared task, matches no branch and does nothing.
            final AdvertisementTask task = tasks.get(msg.obj);

            // Starts only a known, idle task, and only while Bluetooth is on.
            if (task != null && !task.isAdvertising && bluetoothAdapter.isEnabled()) {
                int level = LogSettings.level;
                LogTag.BT_ADVERTISER_TAG.toString();
                new StringBuilder("Bluetooth Advertiser Starting Advertisement for: ").append(task.beacon).append("")
                        .append(TimeUtil.currentTime(context));
                Logger.log();

                // The EID is derived again at each start so that the advertised value follows the
                // current time window. On a crypto failure the transmitter is not started, yet the
                // task is still marked as advertising and its OFF trigger is scheduled.
                if (task.advertisement.eid != null) {
                    try {
                        Beacon b = new Beacon.Builder()
                                .setId1(encryptEid(task.advertisement.eid))
                                .setManufacturer(0x004c)
                                .setTxPower(toTxPower(task.advertisement))
                                .build();
                        task.transmitter.startAdvertising(b);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                } else {
                    task.transmitter.startAdvertising(task.beacon);
                }

                task.isAdvertising = true;
                task.lastStartTime = TimeUtil.currentTime(context);
                tasks.put((String) msg.obj, task);

                long delay = 0;
                // For example, start 1000, on 100 and off 200 with ON firing at 1300 give 300 -
                // 200 = 100, so OFF comes at 1400. A late ON at 1350 gives 250 - 200 = 50, which
                // still puts OFF at 1400.
                if (task.startTime != null) {
                    // Off once onPeriod has passed since the start of the current on/off cycle.
                    delay =
                            delayUntilNextCycle(task.startTime, task.onPeriod + task.offPeriod) - task.offPeriod;
                } else {
                    // Without startTime each phase is timed from when its trigger actually ran, so
                    // handler latency adds up over the cycles.
                    delay = task.onPeriod;
                }

                scheduleTrigger(delay, msg.obj.toString(), false);
            } else if (task != null && !task.isAdvertising) {
                // Bluetooth is off: the cycle goes on, the beacon is due again one cycle later.
                scheduleTrigger(task.onPeriod + task.offPeriod, msg.obj.toString(), true);
            }
        } else if (msg.what == MessageType.BT_TRIGGER_OFF.what) {
            final AdvertisementTask task = tasks.get(msg.obj);

            // Stops only a known, running task while Bluetooth is on, then schedules the next ON.
            if (task != null && task.isAdvertising && bluetoothAdapter.isEnabled()) {
                int level = LogSettings.level;
                LogTag.BT_ADVERTISER_TAG.toString();
                Logger.log();

                task.transmitter.stopAdvertising();
                task.isAdvertising = false;
                tasks.put((String) msg.obj, task);

                long delay = 0;
                if (task.startTime != null) {
                    // For example, start 1000 and period 300 with OFF at 1400 give 300 - 400 % 300
                    // = 200, so the next ON comes at the boundary 1600.
                    delay =
                        delayUntilNextCycle(task.startTime, task.offPeriod + task.onPeriod);
                } else {
                    // Without startTime, the next ON comes offPeriod after this OFF.
                    delay = task.offPeriod;
                }

                scheduleTrigger(delay, msg.obj.toString(), true);

            } else if (task != null && task.isAdvertising) {
                // Bluetooth is off: the cycle goes on, the beacon stops one cycle later.
                scheduleTrigger(task.onPeriod + task.offPeriod, msg.obj.toString(), false);
            }
        } else if (msg.what == MessageType.STOP_BT.what || msg.what == MessageType.STOP_ALL.what){
            // Both stop messages clear every task and every queued trigger message.
            reset();
        }

        // Every message, recognised or not, is reported as handled, so the Handler does not
        // process it further.
        return true;
    }

    // Time left until the next period boundary counted from startTime
    private long delayUntilNextCycle(long startTime, long period) {
        // cyclesSinceStart holds the time already spent in the current cycle. Exactly on a
        // boundary the method returns the whole period, never 0, and a zero period throws
        // ArithmeticException.
        final long timeSinceStart = (TimeUtil.currentTime(context) - startTime);
        final long cyclesSinceStart = timeSinceStart % period;

        return period - cyclesSinceStart;
    }

    /**
     * Posts a Runnable instead of the message itself, so removeMessages in stopAllAdvertising does
     * not cancel it. When it runs, it sends an immediate ON or OFF message that carries taskId as
     * msg.obj.
     */
    private void scheduleTrigger(final long delay, final String taskId, final boolean on) {
        int level = LogSettings.level;
        LogTag.BT_ADVERTISER_TAG.toString();
        new StringBuilder("Bluetooth Advertiser Settings handler for: ").append(delay).append("");
        Logger.log();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler,
                            on ? MessageType.BT_TRIGGER_ON.what : MessageType.BT_TRIGGER_OFF.what, taskId));
                }
            }
        }, delay);
    }
}

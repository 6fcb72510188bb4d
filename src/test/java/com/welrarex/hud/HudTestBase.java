package com.welrarex.hud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.welrarex.hud.activity.HudHelperService;
import com.welrarex.hud.activity.MainActivity;
import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.util.ConfigController;
import com.welrarex.hud.util.MainReceiver;
import com.welrarex.hud.util.PhoneCallListener;
import com.welrarex.hud.util.SharePrefer;

import java.io.InputStream;
import java.time.Duration;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Resets the app's static state between tests, and plays the HUD on Robolectric's socket. */
@RunWith(RobolectricTestRunner.class)
public abstract class HudTestBase {
    protected static final String HUD_ADDR = "00:11:22:33:44:55";
    private ServiceController<HudHelperService> service;
    private Thread heartbeat;

    @Before
    public void resetAppState() {
        ReflectionHelpers.setStaticField(ConfigController.class, "_instance", null);
        ReflectionHelpers.setStaticField(SharePrefer.class, "_instance", null);
        MainActivity.isConnectOk = false;
        DataQueue.getInstance().mData.clear();
        DataStruct.LightControl.isSend = 0;
        DataStruct.AngleControl.isSend = false;
        HudHelperService.isRecvNew = false;
        HudHelperService.isStyleNew = false;
        PhoneCallListener.phoneCallSt = -1;
        MainReceiver.outGoingNumString = null;
    }

    @After
    public void stopHud() {
        stopHeartbeat();
        if (service != null) {
            service.destroy();
        }
    }

    /** Opens the main screen with brightness 10..90 and height 20..80 saved as the ranges. */
    protected static MainActivity startMain() {
        SharePrefer.getInstance(RuntimeEnvironment.getApplication()).setSetting(10, 90, 20, 80);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The socket the app gets for the HUD: Robolectric serves one socket until it is reset. */
    protected static BluetoothSocket hudSocket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HUD_ADDR)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Saves the HUD's address and starts HudHelperService as the app does; returns its instance. */
    protected HudHelperService startService() {
        ConfigController.getInstance(RuntimeEnvironment.getApplication()).setBtAddr(HUD_ADDR);
        service = Robolectric.buildService(HudHelperService.class).create().startCommand(0, 1);
        return service.get();
    }

    protected static void sendLine(BluetoothSocket socket, String line) throws Exception {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write((line + "\n").getBytes("UTF-8"));
        feeder.flush();
    }

    /** The HUD answers with a line every 200 ms, which keeps the link online. */
    protected void startHeartbeat(final BluetoothSocket socket) {
        heartbeat = new Thread(() -> {
            try {
                while (true) {
                    sendLine(socket, "[{\"type\":3}]");
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // stopped
            }
        });
        heartbeat.start();
    }

    protected void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.interrupt();
            heartbeat = null;
        }
    }

    /** Lets the main looper's clock run on by ms, running what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, for at most 8 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Reads the frames the HUD receives until one matches; each is F0, length, id, ..., checksum. */
    protected static byte[] awaitFrame(BluetoothSocket socket, Predicate<byte[]> match) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            if (sink.available() < 2) {
                Thread.sleep(10);
                continue;
            }
            byte[] frame = new byte[2];
            sink.read(frame, 0, 2);
            frame = java.util.Arrays.copyOf(frame, (frame[1] & 0xFF) + 2);
            for (int n = 2; n < frame.length; ) {
                n += sink.read(frame, n, frame.length - n);
            }
            if (match.test(frame)) {
                return frame;
            }
        }
        throw new AssertionError("no such frame");
    }

    protected static Predicate<byte[]> id(int id) {
        return frame -> (frame[2] & 0xFF) == id;
    }
}

/*
 * Starts HudHelperService on the faked socket and calls its navigation listener directly, checking
 * that each event arrives as a HUD frame with the expected id and payload.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothSocket;

import com.baidu.navisdk.remote.BNRemoteVistor;
import com.baidu.navisdk.remote.aidl.BNEventListener;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NavigationTest extends HudTestBase {

    private static byte[] payload(byte[] frame) {
        // The payload is everything between the id and the checksum.
        return Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    @Test
    public void navigationEventsBecomeHudFrames() throws Exception {
        BluetoothSocket socket = hudSocket();
        startService();
        // The first frame written after start is a time frame.
        byte[] time = awaitFrame(socket, frame -> true);
        assertEquals((byte) 0xA1, time[2]);
        assertEquals(13, payload(time).length);

        BNEventListener navigation = BNRemoteVistor.getInstance().getBNEventListener();
        navigation.onManeuverChanged("turn_left", 300);
        // 300 is 0x012C, written low byte first as 2C 01 after the turn_left code 6; the last
        // byte, 35, is the low byte of the sum 0x135.
        assertArrayEquals(new byte[] {(byte) 0xF0, 0x05, 0x0D, 0x06, 0x2C, 0x01, 0x35}, awaitFrame(socket, id(0x0D)));
        navigation.onCurrentRoadNameChanged("中山路");
        assertArrayEquals("中山路".getBytes("GB2312"), payload(awaitFrame(socket, id(0x0B))));
        navigation.onNextRoadNameChanged("人民路");
        assertArrayEquals("人民路".getBytes("GB2312"), payload(awaitFrame(socket, id(0x03))));
        navigation.onNaviStart();
        assertEquals(1, awaitFrame(socket, id(0xA2))[3] & 1);
        navigation.onNaviEnd();
        assertEquals(0, awaitFrame(socket, id(0xA2))[3] & 1);
        navigation.onAssistantChanged(1, 60, 500);
        // The first argument comes first, then 500 low byte first as F4 01, then 60.
        assertArrayEquals(new byte[] {1, (byte) 0xF4, 0x01, 60}, payload(awaitFrame(socket, id(0x0C))));

        // A failed connection to the navigation app is tried again on the next tick, which queues
        // a new time frame.
        BNRemoteVistor.OnConnectListener connection =
                ReflectionHelpers.getField(BNRemoteVistor.getInstance(), "mConnectListener");
        connection.onConnectFail("not running");
        awaitFrame(socket, id(0xA1));
    }
}

/*
 * Drives the Bluetooth link on Robolectric: picking a bonded device saves its address and starts
 * HudHelperService, a scan fills the list of other devices, and heartbeat lines from the faked HUD
 * switch MainActivity between the linked and unlinked icon. Buttons and the seekbar must reach the
 * HUD as B1 and B0 frames whose first payload byte is the saved minimum plus the progress, and
 * lines from the HUD must move the seekbar or be rebroadcast.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welrarex.hud.activity.DeviceListActivity;
import com.welrarex.hud.activity.HudHelperService;
import com.welrarex.hud.activity.MainActivity;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.util.ConfigController;
import com.welrarex.hudphone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class HudLinkTest extends HudTestBase {

    private static int shownIcon(MainActivity main) {
        // The icon is identified by the drawable resource it was created from.
        ImageView state = main.findViewById(R.id.blue_tooth_state);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    /** Starts the service and waits until the main screen shows the HUD online. */
    private BluetoothSocket linkOnline() throws Exception {
        // The socket is taken before the service starts, so the test holds the same socket
        // Robolectric hands the app, and the heartbeat is what keeps isConnectOk true.
        BluetoothSocket socket = hudSocket();
        startService();
        startHeartbeat(socket);
        waitFor(() -> MainActivity.isConnectOk);
        return socket;
    }

    @Test
    public void choosingBondedHudSavesItsAddressAndStartsService() {
        BluetoothDevice hud = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HUD_ADDR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(hud));
        MainActivity main = startMain();

        main.findViewById(R.id.blue_tooth_link).performClick();
        // The link button opens the picker for a result; the paired list holds only the one bonded
        // HUD, so item 0 is it.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), picker.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        paired.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());

        // Feeding the picker's result back into the main screen is what saves the address and
        // starts the service.
        shadowOf(main).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(HUD_ADDR, ConfigController.getInstance(main).getBtAddr());
        assertEquals(HudHelperService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scanAddsFoundDevicesAndTellsWhenDone() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        assertEquals(list.getString(R.string.scanning), list.getTitle().toString());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // These broadcasts reach the list's receiver only once idle runs the main looper.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);
        ListView others = list.findViewById(R.id.new_devices);
        assertEquals(1, others.getAdapter().getCount());
        assertEquals(list.getString(R.string.select_device), list.getTitle().toString());
    }

    @Test
    public void linkGoesOnlineOfflineAndConnectsAgainWhenDropped() throws Exception {
        MainActivity main = startMain();
        BluetoothSocket socket = linkOnline();
        assertEquals(R.drawable.icon_lanya_linked, shownIcon(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.blue_tooth_link).getVisibility());

        stopHeartbeat();
        waitFor(() -> !MainActivity.isConnectOk);
        assertEquals(R.drawable.icon_lanya, shownIcon(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.blue_tooth_link).getVisibility());

        // Closing the feeder ends the old socket's input, and the reset lets Robolectric hand out
        // a new socket, so the app reconnects on its own without a new service.
        shadowOf(socket).getInputStreamFeeder().close();
        ShadowBluetoothDevice.reset();
        startHeartbeat(hudSocket());
        waitFor(() -> MainActivity.isConnectOk);
        assertEquals(R.drawable.icon_lanya_linked, shownIcon(main));
    }

    @Test
    public void brightnessAndHeightReachTheHud() throws Exception {
        MainActivity main = startMain();
        BluetoothSocket socket = linkOnline();
        SeekBar seekbar = main.findViewById(R.id.seekbar_show);

        main.findViewById(R.id.light_angle_add).performClick();
        // Height mode: the saved range 20..80 gives progress 0..60, so one step up sends 20 + 1
        // and progress 40 sends 60.
        awaitFrame(socket, f -> f[2] == (byte) 0xB1 && f[3] == 20 + 1);
        seekbar.setProgress(40);
        awaitFrame(socket, f -> f[2] == (byte) 0xB1 && f[3] == 20 + 40);
        seekbar.setProgress(60);
        // At progress 60, the max, another step up leaves the height at 20 + 60 = 80.
        main.findViewById(R.id.light_angle_add).performClick();
        assertEquals(80, DataStruct.AngleControl.getInstance().angle);

        main.findViewById(R.id.small_control_btn).performClick();
        idle(600);
        // After the switch to brightness, range 10..90, one step down sends 10 + 9, and at the top
        // progress of 80 a step up holds at 90.
        main.findViewById(R.id.light_angle_sub).performClick();
        awaitFrame(socket, f -> f[2] == (byte) 0xB0 && f[3] == 10 + 9);
        seekbar.setProgress(80);
        main.findViewById(R.id.light_angle_add).performClick();
        assertEquals(90, DataStruct.LightControl.getInstance().light);
    }

    @Test
    public void hudLinesMoveTheSeekbarAndBroadcastTheStyle() throws Exception {
        MainActivity main = startMain();
        BluetoothSocket socket = linkOnline();
        final List<Integer> styles = new ArrayList<>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("type", -1) == 3) {
                    styles.add(intent.getIntExtra("style", -1));
                }
            }
        }, new IntentFilter("com.hud.communication.RECEIVER"));
        SeekBar seekbar = main.findViewById(R.id.seekbar_show);

        sendLine(socket, "[{\"type\":2},{\"light\":30},{\"angle\":55}]");
        // A type 2 line sets the seekbar in height mode: angle 55 less the minimum 20 is progress
        // 35.
        waitFor(() -> seekbar.getProgress() == 55 - 20);
        // A type 4 style line is rebroadcast on com.hud.communication.RECEIVER with type 3, which
        // the receiver above collects.
        sendLine(socket, "[{\"type\":4},{\"style\":2}]");
        waitFor(() -> styles.contains(2));
    }
}

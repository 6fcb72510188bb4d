/*
 * Checks call handling against a faked contacts provider and a shadow that counts answered and
 * ended calls. A ringing call from a known number sends the name frame, id 7, then the state
 * frame, id 8, with state 1, while an unknown number sends no name frame. Outgoing numbers come
 * from the new-outgoing-call broadcast and show with state 3, and HUD lines of type 1 answer or
 * end the ringing call by motion.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Config(shadows = PhoneCallTest.CountingTelecomManager.class)
public class PhoneCallTest extends HudTestBase {
    private TelephonyManager phone;

    /** The phone's contacts: one contact, 张三, at 13800138000. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever the caller asked for, and the row holds just the
            // name.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A row comes back only for this one number, so any other lookup finds no contact.
            if ("13800138000".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"张三"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric's TelecomManager records neither answering nor ending a call: this counts them. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        static int answered;
        static int ended;

        @Implementation
        protected void acceptRingingCall() {
            answered++;
        }

        @Implementation
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    @Before
    public void setUpPhone() {
        // Registers the provider under the contacts authority so the app's lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        CountingTelecomManager.answered = 0;
        CountingTelecomManager.ended = 0;
    }

    /** Checks a state frame (id 08): the number, then the state byte, a zero byte and the checksum. */
    private static void assertCallState(byte[] frame, String number, int state) throws Exception {
        assertEquals(8, frame[2]);
        assertArrayEquals(number.getBytes("GB2312"), Arrays.copyOfRange(frame, 3, frame.length - 3));
        assertEquals(state, frame[frame.length - 3]);
    }

    @Test
    public void incomingCallsShowTheContactNameAndTheState() throws Exception {
        BluetoothSocket socket = hudSocket();
        startService();

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        byte[] name = awaitFrame(socket, id(7));
        assertArrayEquals("张三".getBytes("GB2312"), Arrays.copyOfRange(name, 3, name.length - 1));
        assertCallState(awaitFrame(socket, id(8)), "13800138000", 1);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // Going idle reports an empty number, yet the state frame still carries the ringing
        // number, now with state 0.
        assertCallState(awaitFrame(socket, id(8)), "13800138000", 0);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // 10086 has no contact, so the first frame with id 7 or 8 must already be the state frame.
        assertCallState(awaitFrame(socket, f -> f[2] == 7 || f[2] == 8), "10086", 1);
    }

    @Test
    public void outgoingCallSendsTheDialledNumber() throws Exception {
        BluetoothSocket socket = hudSocket();
        startService();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10010"));
        // Delivers the broadcast so the dialled number is stored before the call goes off-hook.
        idle(0);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Off-hook with no number sends the stored dialled number with state 3.
        assertCallState(awaitFrame(socket, id(8)), "10010", 3);
    }

    @Test
    public void hudGesturesAnswerAndEndTheRingingCall() throws Exception {
        BluetoothSocket socket = hudSocket();
        startService();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");

        // Motion 0 from the HUD answers the ringing call and motion 1 ends it; each is checked
        // once the main looper has handled the line.
        sendLine(socket, "[{\"type\":1},{\"motion\":0}]");
        waitFor(() -> CountingTelecomManager.answered == 1);
        sendLine(socket, "[{\"type\":1},{\"motion\":1}]");
        waitFor(() -> CountingTelecomManager.ended == 1);
    }
}

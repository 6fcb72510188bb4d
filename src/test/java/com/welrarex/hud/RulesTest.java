/*
 * Robolectric tests pin down rules of the HUD app: how HudHelperService parses incoming JSON
 * lines, how PhoneCallListener turns call-state changes into queue entries, and how RangeSeekBar
 * and CustomView answer touches. Each test drives the real classes directly, through service
 * creation, listener callbacks or synthetic MotionEvents. It then checks the public static fields,
 * the head of the DataQueue, listener output or private fields read by reflection. The service and
 * receiver fields are static, so a value set by one call is still there at the next.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.welrarex.hud.activity.HudHelperService;
import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.ui.CustomView;
import com.welrarex.hud.ui.RangeSeekBar;
import com.welrarex.hud.util.MainReceiver;
import com.welrarex.hud.util.PhoneCallListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class RulesTest extends HudTestBase {

    /**
     * Sends one synthetic event straight to onTouchEvent, bypassing dispatch, with down time equal
     * to event time and no meta state; the boolean is whether the view took the event.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void hudLinesByTypeAndLength() {
        HudHelperService service = Robolectric.buildService(HudHelperService.class).create().get();
        // A type 1 line with only two entries leaves isRecvNew false, while the three-entry line
        // below sets it and copies light and angle.
        service.onDataRecv("[{\"type\":1},{\"motion\":1}]");
        assertFalse(HudHelperService.isRecvNew);
        service.onDataRecv("[{\"type\":1},{\"light\":5},{\"angle\":7}]");
        assertTrue(HudHelperService.isRecvNew);
        assertEquals(5, HudHelperService.light);
        assertEquals(7, HudHelperService.angle);
        // Type 4 carries the style and raises its own flag, isStyleNew.
        service.onDataRecv("[{\"type\":4},{\"style\":3}]");
        assertTrue(HudHelperService.isStyleNew);
        assertEquals(3, HudHelperService.style);

        // All three JSON lines are counted, while a plain non-JSON line leaves the count at 3.
        assertEquals(3, (int) ReflectionHelpers.getField(service, "recvCount"));
        service.onDataRecv("light=5");
        assertEquals(3, (int) ReflectionHelpers.getField(service, "recvCount"));
    }

    @Test
    public void idleBeforeAnyCallIsDroppedAndOutgoingNumberIsTakenOnce() {
        PhoneCallListener listener = new PhoneCallListener(RuntimeEnvironment.getApplication());
        // IDLE with no call before it queues nothing.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "10086");
        assertNull(DataQueue.getInstance().getTop());

        MainReceiver.outGoingNumString = "10010";
        // OFFHOOK takes the stored outgoing number, clears it so it is used only once, and queues
        // a ContactInfo with state 3 for it.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertNull(MainReceiver.outGoingNumString);
        DataStruct.ContactInfo call = (DataStruct.ContactInfo) DataQueue.getInstance().getTop();
        assertEquals("10010", call.number);
        assertEquals(3, call.state);
    }

    @Test
    public void tapLeftOfLowerThumbMovesItThere() {
        Context app = RuntimeEnvironment.getApplication();
        int width = View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        // Both constructors, with and without an attribute set, must give the same geometry and
        // touch behaviour.
        for (RangeSeekBar bar : new RangeSeekBar[] {new RangeSeekBar(app),
                new RangeSeekBar(app, Robolectric.buildAttributeSet().build())}) {
            bar.measure(width, height);
            bar.layout(0, 0, 250, bar.getMeasuredHeight());
            assertEquals(100, bar.getHeight());
            bar.draw(new Canvas(Bitmap.createBitmap(250, bar.getHeight(), Bitmap.Config.ARGB_8888)));
            final float[] range = new float[2];
            bar.setOnRangeChangedListener((low, high) -> {
                range[0] = low;
                range[1] = high;
            });
            // InitData(40, 100) places the thumbs and reports the low value 40 to the listener
            // straight away.
            bar.InitData(40, 100);
            assertEquals(40, range[0], 0);
            // A relayout keeps the thumbs where InitData put them.
            bar.requestLayout();
            bar.measure(width, height);

            // With 40 px thumbs, the line runs from x 50 to 200 at y 100 - 10 - 20 = 70, and x 70 is
            // the value 20 * 100 / 150.
            assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 70, 0));
            // A press at y 0 is off the line, so the view declines it and the range stays at 40.
            assertEquals(40, range[0], 0);
            assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 70, 70));
            // 20 * 100 / 150 is 13.33, yet the listener gets exactly 13, a whole number, and the
            // upper thumb stays at 100.
            assertEquals(13, range[0], 0);
            assertEquals(100, range[1], 0);
        }
    }

    @Test
    public void customViewDragsOnlyFromInsideItsSquare() {
        CustomView view = new CustomView(RuntimeEnvironment.getApplication(), null);
        // The square starts near the origin: a press at 50,50 misses it, one at 10,10 hits.
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 50, 50));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 10, 10));
        // The move shifts the square by 50,50, so afterwards 10,10 misses and 70,70 hits.
        assertTrue(touch(view, MotionEvent.ACTION_MOVE, 60, 60));
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 70, 70));
    }
}

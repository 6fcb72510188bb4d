/*
 * Tests HudSettingActivity against the ranges startMain saves, brightness 10..90 and height
 * 20..80: each grid has eleven labels, one per step of ten, and the labels nearest the range ends
 * show red. drag moves a RangeSeekBar thumb with down, move and up events, and OK must save and
 * return RESULT_OK only after the online broadcast has arrived; otherwise, and on cancel, nothing
 * is saved.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrarex.hud.activity.HudSettingActivity;
import com.welrarex.hud.activity.MainActivity;
import com.welrarex.hud.data.SettingData;
import com.welrarex.hud.ui.RangeSeekBar;
import com.welrarex.hud.util.SharePrefer;
import com.welrarex.hudphone.R;


import org.junit.Test;
import org.robolectric.Robolectric;

public class HudSettingTest extends HudTestBase {
    /** The thumbs' line starts and ends 15 dp (15 px here) inside the bar, as the layout sets. */
    private static final int LINE_INSET = 15;

    private MainActivity main;
    private Intent settingIntent;

    /** Opens the settings screen from the main screen, with ranges saved before. */
    private HudSettingActivity openSettings() {
        main = startMain();
        main.findViewById(R.id.blue_tooth_setting).performClick();
        settingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        HudSettingActivity setting = Robolectric.buildActivity(HudSettingActivity.class, settingIntent).setup().get();
        idle(500);
        return setting;
    }

    private static int labelColor(Activity activity, int gridId, int index) {
        GridView grid = activity.findViewById(gridId);
        return ((TextView) grid.getChildAt(index)).getCurrentTextColor();
    }

    private static void assertRed(Activity activity, int gridId, int... red) {
        int redColor = activity.getResources().getColor(R.color.red_light);
        int gray = activity.getResources().getColor(R.color.text_gray_black);
        for (int i = 0; i < 11; i++) {
            // Exactly two of the eleven labels must be red and the rest gray; red[0] and red[1]
            // are label indexes.
            boolean isRed = i == red[0] || i == red[1];
            assertEquals("label " + i, isRed ? redColor : gray, labelColor(activity, gridId, i));
        }
    }

    /** Drags a thumb along the bar's line, as a finger would; returns the value of the end pixel. */
    static int drag(RangeSeekBar bar, int fromValue, int toValue) {
        // Draws once on a throwaway bitmap so the bar has been drawn at its size before any touch
        // arrives.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        int lineLength = bar.getWidth() - 2 * LINE_INSET;
        float y = bar.getHeight() - 10 - 20;
        // Values map to pixels with integer division and the end pixel is mapped back, so the
        // result can fall short: a 333 px line and 30 give 15 + 99 = 114, and (114 - 15) * 100 /
        // 333 = 29.
        int from = LINE_INSET + lineLength * fromValue / 100;
        int to = LINE_INSET + lineLength * toValue / 100;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
        return (to - LINE_INSET) * 100 / lineLength;
    }

    @Test
    public void settingsScreenShowsTheSavedRanges() {
        HudSettingActivity setting = openSettings();
        assertEquals(HudSettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        assertRed(setting, R.id.light_grid_num, 1, 9);
        assertRed(setting, R.id.angle_grid_num, 2, 8);
    }

    @Test
    public void draggingEitherBarMarksTheNearestLabels() {
        HudSettingActivity setting = openSettings();
        drag(setting.findViewById(R.id.light_seek_range), 10, 42);
        // The lower thumb moved to 42 sits nearest label 4, while the upper one stays at 90, label
        // 9.
        assertRed(setting, R.id.light_grid_num, 4, 9);
        drag(setting.findViewById(R.id.angle_seek_range), 80, 57);
        // The upper height thumb moved from 80 to 57 rounds to label 6, and the lower one stays on
        // label 2.
        assertRed(setting, R.id.angle_grid_num, 2, 6);
    }

    @Test
    public void okWhileOnlineSavesAndMainScreenTakesTheRange() {
        HudSettingActivity setting = openSettings();
        // The type 1 broadcast with online true marks the link up, which OK needs before it saves.
        main.sendBroadcast(new Intent("com.hud.communication.RECEIVER").putExtra("type", 1).putExtra("online", true));
        idle(0);
        int angleMin = drag(setting.findViewById(R.id.angle_seek_range), 20, 30);
        setting.findViewById(R.id.setting_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        SettingData saved = SharePrefer.getInstance(setting).getSetting();
        assertEquals(angleMin, saved.angleMin);
        shadowOf(main).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        // The main screen is in height mode, so its seekbar max becomes the width of the saved
        // height range.
        assertEquals(saved.angleMax - angleMin, ((SeekBar) main.findViewById(R.id.seekbar_show)).getMax());
    }

    @Test
    public void okWhileOfflineAndCancelSaveNothing() {
        // Each pass reopens settings through startMain, which saves 20 as the height minimum
        // again, so both buttons start from the same state.
        for (int button : new int[] {R.id.setting_ok, R.id.setting_cancel}) {
            HudSettingActivity setting = openSettings();
            drag(setting.findViewById(R.id.angle_seek_range), 20, 30);
            setting.findViewById(button).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
            assertEquals(20, SharePrefer.getInstance(setting).getSetting().angleMin);
        }
    }
}

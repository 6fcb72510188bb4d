/*
 * Drives MainActivity with the ranges startMain saves, brightness 10..90 and height 20..80. It
 * starts in height mode, and the small button swaps the two labels and the seekbar max. Theme
 * cards open a detail overlay whose OK queues a StyleChange in DataQueue and whose back queues
 * nothing, the HUD switch sets the brightness to 0 and back, and the back key asks before going to
 * the home screen or stopping the service and finishing.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrarex.hud.activity.HudHelperService;
import com.welrarex.hud.activity.MainActivity;
import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.ui.CardView;
import com.welrarex.hudphone.R;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends HudTestBase {

    /** The README's start command: the launcher activity with its real layout. */
    @Test
    public void appStarts() {
        MainActivity main = startMain();
        assertEquals(2, ((CardView) main.findViewById(R.id.theme_card)).getChildCount());
        // A max of 60 is the height range 80 - 20, height being the mode shown first.
        assertEquals(60, ((SeekBar) main.findViewById(R.id.seekbar_show)).getMax());
        assertEquals("高度", ((TextView) main.findViewById(R.id.big_control_btn)).getText().toString());
        assertTrue(((CompoundButton) main.findViewById(R.id.open_hud_btn)).isChecked());
    }

    @Test
    public void modeSwitchSwapsLabelsAndRange() {
        MainActivity main = startMain();
        TextView big = main.findViewById(R.id.big_control_btn);
        TextView small = main.findViewById(R.id.small_control_btn);
        SeekBar seekbar = main.findViewById(R.id.seekbar_show);

        small.performClick();
        // The switch's delayed work runs in the 600 ms of clock given here; after it both buttons
        // are back at a scale of 1.
        idle(600);
        assertEquals("亮度", big.getText().toString());
        assertEquals("高度", small.getText().toString());
        // Brightness mode: the max of 80 is the range 90 - 10.
        assertEquals(80, seekbar.getMax());
        assertEquals(1f, small.getScaleX(), 0f);
        assertEquals(1f, big.getScaleY(), 0f);

        small.performClick();
        idle(600);
        assertEquals("高度", big.getText().toString());
        assertEquals(60, seekbar.getMax());
    }

    @Test
    public void themeCardOpensDetailAndOkQueuesItsStyle() throws Exception {
        MainActivity main = startMain();
        CardView cards = main.findViewById(R.id.theme_card);
        // The overlay checked is the first child of contentView; it is visible while a card's
        // detail is open.
        View root = ((ViewGroup) main.findViewById(R.id.contentView)).getChildAt(0);
        ListView pages = main.findViewById(R.id.theme_detail_list);

        cards.getChildAt(0).performClick();
        idle(600);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(4, pages.getAdapter().getCount());
        main.findViewById(R.id.theme_detail_ok).performClick();
        idle(400);
        assertEquals(View.INVISIBLE, root.getVisibility());
        // Card 0 queues style 2 and card 1 style 1, each read from the byte after the id.
        assertEquals(2, ((DataStruct.StyleChange) DataQueue.getInstance().getTop()).encodeStyle()[3]);

        cards.getChildAt(1).performClick();
        idle(600);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(root.isClickable());
        main.findViewById(R.id.theme_detail_ok).performClick();
        idle(400);
        assertEquals(1, ((DataStruct.StyleChange) DataQueue.getInstance().getTop()).encodeStyle()[3]);

        cards.getChildAt(1).performClick();
        idle(600);
        main.findViewById(R.id.theme_detail_back).performClick();
        idle(400);
        assertEquals(View.INVISIBLE, root.getVisibility());
        // Back closes the overlay without queuing a style frame.
        assertNull(DataQueue.getInstance().getTop());
    }

    @Test
    public void hudSwitchTurnsLightOffAndBack() {
        MainActivity main = startMain();
        CompoundButton hud = main.findViewById(R.id.open_hud_btn);
        hud.performClick();
        assertEquals(0, DataStruct.LightControl.getInstance().light);
        assertEquals(View.VISIBLE, main.findViewById(R.id.switch_on_tv).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.switch_off_tv).getVisibility());
        hud.performClick();
        // Turning the HUD back on restores 20, the brightness minimum 10 plus 10.
        assertEquals(10 + 10, DataStruct.LightControl.getInstance().light);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.switch_on_tv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.switch_off_tv).getVisibility());
    }

    @Test
    public void backKeyAsksThenRunsInBackgroundOrQuits() {
        MainActivity main = startMain();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.home";
        launcher.activityInfo.name = "com.example.home.Home";
        // A home activity is registered so the home intent started by the dialog's negative button
        // resolves to a component.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(home, launcher);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back only opens a dialog; the activity keeps running until a button is pressed.
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The negative button sends the app to the home screen and keeps the activity alive.
        assertEquals(new ComponentName("com.example.home", "com.example.home.Home"), started.getComponent());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button stops HudHelperService and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(HudHelperService.class.getName(),
                shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

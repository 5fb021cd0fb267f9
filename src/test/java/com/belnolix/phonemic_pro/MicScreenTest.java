/*
 * Drives the mic screen's own controls. A touch sequence on the circular volume dial is checked
 * against AudioManager, and the quality sheet's rows and close button are checked by their stored
 * rate, text and background colour. The tutorial hints sit outside the fragment, so they are
 * looked up from the window's decor view. touch sends synthetic events straight to a view.
 */
package com.belnolix.phonemic_pro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnolix.phonemic_pro.Preferences.MyPreference;
import com.belnolix.phonemic_pro.utils.Circular_SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mic screen's own views: the volume dial, the quality sheet and the tutorial.
 */
public class MicScreenTest extends AppTestCase {

    @Test
    public void aDragOnTheDialSetsTheVolumeAndItsPercent() {
        launch(ALL);
        Circular_SeekBar dial = view(R.id.seekBar_volume);
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Straight below the middle is half way round the ring, right of it a quarter.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight());
        // Integer division: with a maximum of 15, half is 7 and a quarter is 3.
        assertEquals(max / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(dial, MotionEvent.ACTION_MOVE, dial.getWidth(), dial.getHeight() / 2f);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth(), dial.getHeight() / 2f);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max / 4, volume);
        // The percent is also integer division: 3 of 15 shows 20%.
        assertEquals(volume * 100 / max + "%", text(R.id.Tv_volume_value));
    }

    @Test
    public void aQualityRowStoresItsRateHighlightsAndClosesTheSheet() {
        launch(ALL);
        View sheet = view(R.id.bottomSheetLayout);
        assertEquals(View.GONE, sheet.getVisibility());
        click(R.id.FB_Frequency);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        int selected = app.getResources().getColor(R.color.selectedcolor);
        // The ultra-high row starts highlighted, matching the 44100 Hz default.
        assertEquals(selected, background(R.id.Linear_layout_UltraHigh_quality));

        // A row tap stores its rate, moves the highlight and hides the sheet in one step.
        click(R.id.Linear_layout_Low_quality);
        assertEquals(8000, MyPreference.getInstance(app).getFrequency());
        assertEquals("8000 Hz", text(R.id.Tv_value_Hz));
        assertEquals(selected, background(R.id.Linear_layout_Low_quality));
        assertEquals(Color.TRANSPARENT, background(R.id.Linear_layout_UltraHigh_quality));
        assertEquals(View.GONE, sheet.getVisibility());

        click(R.id.FB_Frequency);
        // The close button hides the sheet without making a choice.
        click(R.id.Iv_close_bottomsheet_frequency);
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void theTutorialShowsOnTheFirstOpenOnlyAndFromHelp() {
        launch(ALL);
        // The hint appears from a delayed post, so the clock is moved on 200 ms before looking.
        idleFor(200);
        assertEquals("Bluetooth Mic and Record", hintHeading());
        hintClick(R.id.btn_next);
        idleFor(200);
        assertEquals("Bluetooth", hintHeading());
        hintClick(R.id.btn_dismiss);
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.tv_Main_heading));

        // A second launch shares the application and its stored preferences, so the tutorial
        // counts as already seen.
        launch(ALL);
        idleFor(200);
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.tv_Main_heading));
        ShadowActivity shadow = shadowOf(activity);
        // Help brings the tutorial back from its first page.
        assertTrue(shadow.clickMenuItem(R.id.action_help));
        idleFor(200);
        assertEquals("Bluetooth Mic and Record", hintHeading());
    }

    private String hintHeading() {
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.tv_Main_heading)).getText().toString();
    }

    private void hintClick(int id) {
        activity.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int background(int id) {
        return ((ColorDrawable) view(id).getBackground()).getColor();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and there are no meta keys; the event goes to the
        // view directly, not through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}

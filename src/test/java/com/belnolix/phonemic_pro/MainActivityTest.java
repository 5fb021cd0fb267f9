/*
 * Checks MainActivity as a whole: its two tabs and the mic screen's views after launch, the
 * toolbar menu of each tab and the intents its items start, and how the permission checks and the
 * Downloads folder follow the storage grant. menuTitles reads the toolbar through the appcompat
 * action_bar id, and texts walks a view tree to collect what the mic screen shows.
 */
package com.belnolix.phonemic_pro;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * The start: also what the README's start command prints.
     */
    @Test
    public void start() {
        launch(ALL);
        TabLayout tabs = view(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mic", tabs.getTabAt(0).getText());
        assertEquals("Recordings", tabs.getTabAt(1).getText());
        for (int id : new int[]{R.id.Iv_Record, R.id.FB_Bluetooth, R.id.seekBar_volume, R.id.Recyclerview, R.id.cshcs}) {
            assertNotNull(view(id));
        }
        // A fresh install shows the top quality rate, 44100 Hz, with the recording switch off.
        assertEquals("44100 Hz", ((TextView) view(R.id.Tv_value_Hz)).getText().toString());
        assertEquals("Off", ((TextView) view(R.id.Tv_record_on_off)).getText().toString());
        assertArrayEquals(new String[]{"Help", "Rate", "More", "Share"}, menuTitles().toArray());
        // These lines go to standard output so a run shows what the screen holds.
        System.out.println("Tabs: " + tabs.getTabAt(0).getText() + " | " + tabs.getTabAt(1).getText());
        System.out.println("Mic screen shows: " + texts(activity.getSupportFragmentManager().getFragments().get(0).getView()));
        System.out.println("Action bar menu: " + menuTitles());
    }

    @Test
    public void eachScreensMenuSendsRateMoreAndShare() {
        launch(ALL);
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        idle();
        // The recordings tab swaps the menu to its own order and adds Delete all.
        assertArrayEquals(new String[]{"Rate", "Share", "More", "Delete all"}, menuTitles().toArray());
        // Counting down checks the recordings tab first, then the mic tab.
        for (int tab = 1; tab >= 0; tab--) {
            ((TabLayout) view(R.id.tabs)).getTabAt(tab).select();
            idle();
            ShadowActivity shadow = shadowOf(activity);
            shadow.clickMenuItem(R.id.action_rate);
            Intent rate = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=com.belnolix.phonemic_pro", rate.getDataString());
            shadow.clickMenuItem(R.id.action_more);
            assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
            shadow.clickMenuItem(R.id.action_share);
            Intent share = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("PhoneMic"));
            // No further activity was started, so each menu item started exactly one.
            assertEquals(null, shadow.getNextStartedActivity());
        }
    }

    @Test
    public void permissionsAnswerByWhatIsGrantedAndTheFolderFollowsStorage() {
        // Only the microphone is granted, so both checks fail and the folder is not made at start.
        // checkPermission is false here, so it needs storage as well as the microphone.
        launch(android.Manifest.permission.RECORD_AUDIO);
        assertFalse(activity.checkPermission());
        assertFalse(activity.checkPermission_READ_WRITE());
        assertFalse(downloads().exists());
        activity.requestPermission_READ_WRITE();
        assertArrayEquals(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty arrays are passed, so the checks and the folder depend on the handler re-reading
        // the granted permissions, not on grantResults.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(activity.checkPermission());
        assertTrue(activity.checkPermission_READ_WRITE());
        assertTrue(downloads().isDirectory());
    }

    private List<String> menuTitles() {
        Menu menu = ((Toolbar) view(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A text is kept only when its view is a TextView, shown and not empty. Children are
        // visited in order, depth first, so the output follows layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

/*
 * Base for the Robolectric tests. setUpApp runs before each test, then a test calls launch to
 * build MainActivity through its whole start-up with chosen permissions, and the helpers find
 * views, click them and drain the main looper. AsyncTask bodies run on the calling thread while
 * their results are posted to the main looper, so calling idle() after each step delivers those
 * results before the test asserts.
 */
package com.belnolix.phonemic_pro;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belnolix.phonemic_pro.activities.MainActivity;
import com.belnolix.phonemic_pro.fragments.PlaceholderFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches MainActivity as the phone would, with the given permissions, and runs its
 * AsyncTasks in line so each step's result is there after idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Microphone and storage: the runtime permissions a test grants when nothing is to be missing.
     */
    protected static final String[] ALL = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected Application app;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Runnable::run makes each AsyncTask's work run inside execute itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static, so it is set back to false before every test.
        PlaceholderFragment.isBTConnected = false;
    }

    /**
     * BLUETOOTH and BLUETOOTH_ADMIN are granted at install on a phone; the others as given.
     */
    protected MainActivity launch(String... permissions) {
        // Grants are made before setup() so the activity sees them from its first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app).grantPermissions(permissions);
        // setup() drives create, start and resume and makes the window visible; a second launch in
        // the same test builds a fresh activity on the same application.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static File downloads() {
        // The folder the recordings screen lists and that recordings are written to.
        return new File(Environment.getExternalStorageDirectory(), "PhoneMic/Downloads");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper's clock forward so posts delayed by up to millis run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * The drawable resource the mic button shows: ic_microphone when off, ic_microphone_on when on.
     */
    protected int micIcon() {
        return shadowOf(((ImageView) view(R.id.Iv_Record)).getDrawable()).getCreatedFromResId();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }
}

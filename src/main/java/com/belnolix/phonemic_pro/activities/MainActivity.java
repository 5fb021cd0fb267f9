/*
 * Builds the app's first screen: a ViewPager with a fixed two-page adapter, mic page first and
 * recordings page second, linked to a TabLayout that takes its labels from getPageTitle. It stores
 * the system AudioManager in a static field during onCreate, so onCreate must run before the mic
 * page uses it. The permission helpers are public so the pages can check and ask for access.
 * Whatever the user answers, onRequestPermissionsResult tries again to make the downloads folder,
 * which is created only once writing to storage is granted.
 */
package com.belnolix.phonemic_pro.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belnolix.phonemic_pro.R;
import com.belnolix.phonemic_pro.fragments.All_Recording_frag;
import com.belnolix.phonemic_pro.fragments.PlaceholderFragment;

import java.io.File;

/**
 * The start: the mic screen and the recordings screen as two tabs, and the permission checks
 * both screens call.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes passed with each permission request. The result handler ignores them, so both
     * requests lead to the same folder check.
     */
    private static final int REQUEST_RECORD = 1;
    private static final int REQUEST_READ_WRITE = 2;
    /**
     * Set in onCreate; the mic screen routes audio through it.
     */
    public static AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView and the pager are set up, ahead of any page the adapter
        // makes.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when a position has no fragment yet.
                // Position 0 is the mic page, made through its newInstance; every other position
                // is the recordings list.
                return position == 0 ? PlaceholderFragment.newInstance(1) : new All_Recording_frag();
            }

            @Override
            public int getCount() {
                // Must stay in step with getItem and getPageTitle, which treat every position
                // other than 0 as the recordings page.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Mic" : "Recordings";
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Fills the tabs from the adapter's titles and keeps tab selection and swiping in sync.
        tabLayout.setupWithViewPager(viewPager);
        // On a first run, before any grant, this does nothing; the folder is then made after the
        // permission dialog returns.
        makeDownloadsFolder();
    }

    /**
     * What recording needs: the mic and writing the file.
     */
    public boolean checkPermission() {
        // Both permissions must be granted; one missing makes this false, and requestPermission
        // asks for the two together.
        return granted(Manifest.permission.RECORD_AUDIO) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RECORD);
    }

    public boolean checkPermission_READ_WRITE() {
        // Follows the same all-or-nothing rule as checkPermission, for reading the stored files as
        // well as writing them.
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE) && granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermission_READ_WRITE() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_WRITE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for either request code, whether or not anything was granted; makeDownloadsFolder
        // checks the write grant itself.
        makeDownloadsFolder();
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Recording writes into <external storage>/<app_name>/Downloads and the recordings screen
     * lists it, so it is made once writing there is allowed.
     */
    private void makeDownloadsFolder() {
        if (granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // mkdirs also makes the app-named parent folder and leaves folders that already exist
            // as they are.
            new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Downloads").mkdirs();
        }
    }
}

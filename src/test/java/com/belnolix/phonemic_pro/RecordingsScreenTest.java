/*
 * Tests the recordings screen on WAV files written into the Downloads folder before launch, so the
 * first load already lists them. recording makes a zero-filled file and registers its duration
 * with Robolectric's MediaPlayer and MediaMetadataRetriever shadows, since neither reads the
 * bytes. fragment and find locate the All_Recording_frag and its views, row lays the list out so
 * view holders exist, and rowTexts reads one text from every row. Each test drives a row tap, a
 * row's menu or the toolbar's Delete all, and checks both the disk and the list.
 */
package com.belnolix.phonemic_pro;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnolix.phonemic_pro.fragments.All_Recording_frag;
import com.belnolix.phonemic_pro.utils.MediaPlayerSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recordings screen, on files written into the Downloads folder before the app opens.
 */
public class RecordingsScreenTest extends AppTestCase {

    /**
     * Set by twoRecordings so tests can check these files on disk after a rename, delete or share.
     */
    private File newer;
    private File older;

    private void twoRecordings() throws IOException {
        downloads().mkdirs();
        // 5 x 1024 bytes shows as 5 KB, and 3000 ms shows as 00:03.
        older = recording("older.wav", 5 * 1024, 1_700_000_000_000L, 3_000);
        // 2 x 1024 x 1024 bytes shows as 2 MB, and 65000 ms shows as 01:05. Its modified time is
        // 100 s later than older's, and it is expected first in the list.
        newer = recording("newer.wav", 2 * 1024 * 1024, 1_700_000_100_000L, 65_000);
        // A zero-byte file that the list must leave out.
        recording("empty.wav", 0, 1_700_000_200_000L, 0);
        // Launched last so the screen's first load finds all three files.
        launch(ALL);
    }

    @Test
    public void theListShowsTheNonEmptyRecordingsNewestFirst() throws IOException {
        twoRecordings();
        RecyclerView list = find(R.id.Recyclerview);
        // Three files give two rows: the empty one is skipped.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("newer", "older"), rowTexts(R.id.Tv_file_name));
        assertEquals(Arrays.asList("2 MB", "5 KB"), rowTexts(R.id.Tv_file_size));
        assertEquals(Arrays.asList("01:05", "00:03"), rowTexts(R.id.Tv_duration));
        assertEquals(View.GONE, find(R.id.Linear_No_record_found).getVisibility());
    }

    @Test
    public void withoutStorageTheGrantButtonAsksAndARefreshShowsTheEmptyState() {
        // Only the microphone is granted, so the screen shows the grant panel instead of a list.
        launch(Manifest.permission.RECORD_AUDIO);
        assertEquals(View.VISIBLE, find(R.id.Linear_Grant_permission).getVisibility());
        find(R.id.Btn_grant_permission).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the activity is told of the result and the fragment refreshes. The
        // folder holds nothing, so the empty state replaces the grant panel.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        fragment().onRefresh();
        idle();
        assertEquals(View.GONE, find(R.id.Linear_Grant_permission).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.Linear_No_record_found).getVisibility());
    }

    @Test
    public void aTapOnARowPlaysItAndPlayPauseToggles() throws IOException {
        twoRecordings();
        // Row 0 is the newest file; tapping it opens the player dialog and starts playback at
        // once.
        row(0).performClick();
        idle();
        AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("newer", dialogText(player, R.id.Tv_rec_name_popup));
        assertEquals("2 MB", dialogText(player, R.id.Tv_file_size_popup));
        assertEquals("01:05", dialogText(player, R.id.Tv_total_time));
        MediaPlayer mediaPlayer = MediaPlayerSingleton.getInstance().getMediaPlayer();
        assertTrue(mediaPlayer.isPlaying());
        // The same button pauses and resumes the shared MediaPlayer.
        player.findViewById(R.id.Iv_play_pause).performClick();
        assertFalse(mediaPlayer.isPlaying());
        player.findViewById(R.id.Iv_play_pause).performClick();
        assertTrue(mediaPlayer.isPlaying());

        // Cancelling the dialog must pause playback and stop the progress updates logged under
        // CALLED: their count stays the same across a further second of looper time.
        player.cancel();
        idle();
        assertFalse(mediaPlayer.isPlaying());
        int ticks = ShadowLog.getLogsForTag("CALLED").size();
        idleFor(1000);
        assertEquals(ticks, ShadowLog.getLogsForTag("CALLED").size());
    }

    @Test
    public void aRowsMenuShowsTheDetailsAndShareSendsTheFile() throws IOException {
        twoRecordings();
        // Row 1 is the older file; its menu opens the details sheet filled from that file.
        row(1).findViewById(R.id.menu).performClick();
        assertEquals(View.VISIBLE, find(R.id.bottomSheetLayout_Detail).getVisibility());
        assertEquals("older", text(R.id.Tv_file_name));
        assertEquals("00:03", text(R.id.Tv_file_duration));
        assertEquals("5 KB", text(R.id.Tv_file_size));
        assertEquals(older.getAbsolutePath(), text(R.id.Tv_file_path));
        assertTrue(text(R.id.Tv_file_createdate).contains("2023"));

        // Share goes through a chooser whose EXTRA_INTENT is the actual send.
        find(R.id.FB_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared by a content URI with read permission granted, not by path. Querying
        // it through the app's resolver must give the file's name and length.
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("older.wav", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(older.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void renameTakesTheTypedNamePlusWavUnlessItIsTaken() throws IOException {
        twoRecordings();
        // The menu of row 0, the newer file, leads to the rename dialog, which is prefilled with
        // the name without .wav.
        row(0).findViewById(R.id.menu).performClick();
        find(R.id.FB_rename_file).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.Edt_txt_rename);
        assertEquals("newer", name.getText().toString());

        // A name already in the folder is refused with a toast, and no file moves.
        name.setText("older");
        dialog.findViewById(R.id.Tv_done_rename).performClick();
        assertEquals("File name already exist!", ShadowToast.getTextOfLatestToast());
        assertTrue(newer.exists() && older.exists());

        // Surrounding spaces are trimmed before .wav is added, and the first row then shows the
        // new name.
        name.setText(" take two ");
        dialog.findViewById(R.id.Tv_done_rename).performClick();
        idle();
        assertEquals("File renamed successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        assertTrue(new File(downloads(), "take two.wav").exists());
        assertEquals(Arrays.asList("take two", "older"), rowTexts(R.id.Tv_file_name));
    }

    @Test
    public void deleteOnceConfirmedRemovesTheFileFromDiskAndList() throws IOException {
        twoRecordings();
        row(0).findViewById(R.id.menu).performClick();
        find(R.id.FB_delete).performClick();
        // The positive button confirms; only then is the file deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertEquals(Arrays.asList("older"), rowTexts(R.id.Tv_file_name));
    }

    @Test
    public void deleteAllOnceConfirmedEmptiesTheFolder() throws IOException {
        twoRecordings();
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_delete_all));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming removes every file in the folder, the zero-byte one included, and the empty
        // state shows.
        dialog.findViewById(R.id.Tv_ok).performClick();
        idle();
        assertEquals(0, downloads().list().length);
        assertEquals(View.VISIBLE, find(R.id.Linear_No_record_found).getVisibility());
    }

    private static File recording(String name, int size, long modified, int durationMs) throws IOException {
        File file = new File(downloads(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Set explicitly so each file's time is the value given, not the moment of writing.
        file.setLastModified(modified);
        // The duration is registered with both the player and the metadata shadows, keyed by
        // absolute path, so either way of reading it gives durationMs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private All_Recording_frag fragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof All_Recording_frag) {
                return (All_Recording_frag) fragment;
            }
        }
        // Fails the test if no recordings screen fragment exists yet.
        throw new AssertionError("no recordings screen");
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Searches only the fragment's own view, so ids shared with other screens resolve here.
        return (T) fragment().getView().findViewById(id);
    }

    /**
     * A text of the details sheet; the rows hold views of the same ids.
     */
    private String text(int id) {
        return ((TextView) find(R.id.bottomSheetLayout_Detail).findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        RecyclerView list = find(R.id.Recyclerview);
        // The list is laid out at 1080 by 1920 so the RecyclerView binds its rows; before a
        // layout, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> rowTexts(int id) {
        RecyclerView list = find(R.id.Recyclerview);
        List<String> texts = new ArrayList<>();
        // Every row is laid out again each time, and all rows must fit in the 1920-pixel height to
        // have a holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}

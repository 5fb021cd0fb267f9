/*
 * Lists the non-empty files in the app-named Downloads folder on external storage, newest first,
 * and lets the user inspect, share, rename or delete one, or delete them all. Loading runs on the
 * UI thread: onResume starts MyAsyncTask, which waits 500 ms and then calls loadRecordings, and a
 * swipe runs onRefresh, which does the same. Both first check permission through the host
 * MainActivity and otherwise show the grant panel. The shared list_rec is cleared before each load
 * and handed to the adapter, whose onEvent callback opens showDetails in the bottom sheet. Every
 * change to the folder ends in onRefresh, so the list is rebuilt.
 */
package com.belnolix.phonemic_pro.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnolix.phonemic_pro.R;
import com.belnolix.phonemic_pro.activities.MainActivity;
import com.belnolix.phonemic_pro.adapters.All_Recording_Adapter;
import com.belnolix.phonemic_pro.models.Main_model;
import com.belnolix.phonemic_pro.utils.BottomSheetLayout;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Works only inside MainActivity: onAttach stores the context as fragmentActivity, and the
 * permission checks cast it to MainActivity. The fragment is also the swipe listener and the
 * adapter's item-click listener.
 */
@SuppressLint("ValidFragment")
public class All_Recording_frag extends Fragment implements SwipeRefreshLayout.OnRefreshListener, All_Recording_Adapter.EventListener {

    FragmentActivity fragmentActivity;
    TextView Tv_file_name, Tv_file_duration, Tv_file_size, Tv_file_path, Tv_file_createdate;
    /**
     * Files shown in the list; loadRecordings only appends, so every caller clears it first.
     */
    public ArrayList<File> list_rec = new ArrayList<File>();
    FloatingActionButton FB_delete, FB_share, FB_rename_file;
    RecyclerView Recyclerview;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.LayoutManager mLayoutManager;
    All_Recording_Adapter Audioadap;
    /**
     * Holds the detail texts and the three action buttons; showDetails expands it, and a delete or
     * rename collapses it.
     */
    BottomSheetLayout bottomSheetLayout_Detail;
    /**
     * The list, the empty-state panel and the permission panel are switched so that one of them is
     * visible after each load or permission check.
     */
    LinearLayout Linear_No_record_found, Linear_Grant_permission;
    Context context;
    Button Btn_grant_permission;

    @SuppressLint("ValidFragment")
    public All_Recording_frag() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

    }

    //Menu for the fragment

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu_two, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the four items handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_rate:
                final String appName = fragmentActivity.getPackageName();//your application package name
                Log.e("package:", appName);
                // Opens the store listing through the market: scheme; when no app handles it,
                // ActivityNotFoundException leads to the web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + appName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appName)));
                }

                return true;

            case R.id.action_share:

                // Shares a plain-text invitation that names the app and links to its store page by
                // package name.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download this amazing App " + getResources().getString(R.string.app_name) + " from the following link  https://play.google.com/store/apps/details?id="
                        + fragmentActivity.getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;

            case R.id.action_more:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                }
                return true;
            // Asks for confirmation before the whole folder is cleared.
            case R.id.action_delete_all:
                Alert_box();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {


        super.onDestroy();


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds every view once here; the later methods rely on these fields.
        View view = inflater.inflate(R.layout.fragment_all__recoding_frag, container, false);
        Tv_file_name = view.findViewById(R.id.Tv_file_name);
        Tv_file_duration = view.findViewById(R.id.Tv_file_duration);
        Tv_file_size = view.findViewById(R.id.Tv_file_size);
        Tv_file_path = view.findViewById(R.id.Tv_file_path);
        Tv_file_createdate = view.findViewById(R.id.Tv_file_createdate);
        FB_delete = view.findViewById(R.id.FB_delete);
        FB_share = view.findViewById(R.id.FB_share);
        FB_rename_file = view.findViewById(R.id.FB_rename_file);
        bottomSheetLayout_Detail = view.findViewById(R.id.bottomSheetLayout_Detail);
        Linear_No_record_found = view.findViewById(R.id.Linear_No_record_found);
        Linear_Grant_permission = view.findViewById(R.id.Linear_Grant_permission);
        Btn_grant_permission = view.findViewById(R.id.Btn_grant_permission);
        swipeRefreshLayout = view.findViewById(R.id.cshcs);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner before any data is loaded, so the first screen shows progress during
        // MyAsyncTask's 500 ms wait.
        swipeRefreshLayout.setRefreshing(true);

        Recyclerview = view.findViewById(R.id.Recyclerview);
        // Built from the activity saved in onAttach, which runs before onCreateView.
        mLayoutManager = new LinearLayoutManager(fragmentActivity);
        Recyclerview.setLayoutManager(mLayoutManager);

        Btn_grant_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests permission only when MainActivity reports it missing; a tap after it is
                // granted does nothing.
                if (!((MainActivity) fragmentActivity).checkPermission_READ_WRITE()) {
                    ((MainActivity) fragmentActivity).requestPermission_READ_WRITE();

                }
            }
        });


        return view;
    }


    /**
     * Reads the Downloads folder, keeps files longer than zero bytes, sorts them newest first and
     * shows them; any exception is only logged. Callers clear list_rec first, since this method
     * only appends. Example: a folder holding one empty file and nothing else leaves the list
     * empty, so the empty-state panel shows instead of the list.
     */
    public void loadRecordings() {
        try {
            String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Downloads";
            File file = new File(path);
            // listFiles gives null when the folder is missing or cannot be read, and that case
            // takes the empty-state branch just like an empty folder.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileName:" + files[i].getName());
                    // Zero-length files are skipped, so files that exist but hold nothing stay off
                    // the list.
                    if (files[i].getAbsoluteFile().length() != 0) {
                        list_rec.add(files[i].getAbsoluteFile());
                    }

                    Log.d("lmjkbn", "" + files[i].getAbsoluteFile().length());

                    Log.d("lmjkbn DATE", "" + new Date(files[i].lastModified()));


                    // sort files according to their date - Descending order
                    Collections.sort(list_rec, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return String.valueOf(f2.lastModified()).compareTo(String.valueOf(f1.lastModified()));
                        }
                    });

                    Log.e("PATH", "" + files[i].getAbsolutePath());
                    // These steps run once per file, each time re-sorting and building a fresh
                    // adapter, so after the last file the view holds the full sorted list.
                    Recyclerview.setVisibility(list_rec.isEmpty() ? View.GONE : View.VISIBLE);
                    Linear_No_record_found.setVisibility(list_rec.isEmpty() ? View.VISIBLE : View.GONE);
                    Linear_Grant_permission.setVisibility(View.GONE);
                    Audioadap = new All_Recording_Adapter(fragmentActivity, list_rec);
                    // The fragment receives item clicks through onEvent.
                    Audioadap.setClickListener(this);
                    Recyclerview.setAdapter(Audioadap);
                    Audioadap.notifyDataSetChanged();
                }

            } else {
                Recyclerview.setVisibility(View.GONE);
                Linear_Grant_permission.setVisibility(View.GONE);
                Linear_No_record_found.setVisibility(View.VISIBLE);

            }

            // Stops the swipe spinner whether or not the folder had files.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        } catch (Exception e) {
            Log.e("thi.errorerror", "incatch");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host is a FragmentActivity; the stored
        // reference is used by all later calls.
        this.fragmentActivity = (FragmentActivity) context;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("CALLED", "ONRESUME");

        // Each resume reloads the list after a 500 ms wait on a background thread, so returning
        // from another screen picks up changed files.
        new MyAsyncTask().execute(500);

    }


    public void refresh() {

    }

    /**
     * Runs on a swipe and after every delete, rename or delete-all.
     */
    @Override
    public void onRefresh() {
        if (((MainActivity) fragmentActivity).checkPermission_READ_WRITE()) {
            try {
                Linear_Grant_permission.setVisibility(View.GONE);
                // Posting queues the reload on the UI thread, so it runs after the current event,
                // and the spinner is set before the list is cleared and refilled.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        list_rec.clear();
                        loadRecordings();
                    }
                });


            } catch (NullPointerException e) {
                Log.e("Error", "Error");
            }

        } else {
            // Without permission the folder is not read; only the grant panel shows.
            swipeRefreshLayout.setRefreshing(false);
            Linear_Grant_permission.setVisibility(View.VISIBLE);
            Linear_No_record_found.setVisibility(View.GONE);
            Recyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a centered confirmation dialog from layout_delete_all; a touch outside does not close
     * it, but back does.
     */
    private void Alert_box() {
        try {

            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(fragmentActivity);
            LayoutInflater inflater = (LayoutInflater) fragmentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.layout_delete_all, null);
            final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            TextView Tv_ok = dialogView.findViewById(R.id.Tv_ok);
            TextView Tv_cancel = dialogView.findViewById(R.id.Tv_cancel);
            TextView Tv_message = dialogView.findViewById(R.id.Tv_message);
            Tv_message.setText("All Recordings will be permanently deleted. Clear?");


            Tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Tv_ok.setOnClickListener(new View.OnClickListener() {
                //Deleting the all files from directory having path .
                //So after deleting all files I am calling the onRefresh function to reload the list of the app

                @Override
                public void onClick(View v) {

                    try {
                        // Deletes each entry of the Downloads folder, then closes the dialog and
                        // reloads, which shows the empty-state panel once the folder is empty.
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Downloads");
                        if (dir.isDirectory()) {
                            String[] children = dir.list();
                            for (String aChildren : children) {
                                new File(dir, aChildren).delete();
                            }
                        }
                        dialog.dismiss();

                        onRefresh();
                    } catch (Exception e) {
                        Log.e("ERROR", "" + e);
                    }
                }
            });
            dialogBuilder.setView(dialogView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a size already divided by 1024, so its first unit is KB; digitGroups counts how many
     * more times 1024 fits. Example: a 1,572,864-byte file arrives as 1536,
     * log10(1536)/log10(1024) is about 1.06, so digitGroups is 1 and the text is 1536/1024 = "1.5
     * MB". A file under 1024 bytes arrives as 0 and shows "0".
     */
    private static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Opens the bottom sheet for one file and fills in name, duration, size, date and path. The
     * three action buttons get new listeners on every call, so they always act on the file shown
     * last; position is only passed on to the delete dialog.
     */
    public void showDetails(int position, final File file) {
        bottomSheetLayout_Detail.expand();
        Log.e("CLICK_", "CLICK");
        String name = file.getName();
        // Drops the last four characters, such as ".wav", to show the bare name: "take1.wav"
        // becomes "take1".
        name = name.substring(0, name.length() - 4);
        Tv_file_name.setText(name);
        Uri uri = Uri.parse(file.getAbsolutePath());
        try {
            Main_model main_model = create(fragmentActivity, uri);
            // extractMetadata gives null when there is no duration, so parseLong throws and the
            // catch below covers that too. The field is then emptied.
            long time = Long.parseLong(main_model.getDuration());
            // Splits milliseconds into minutes and leftover seconds: 125000 ms gives 2 minutes and
            // 125 − 120 = 5 seconds, shown as "02:05".
            Tv_file_duration.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time),
                    TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));


        } catch (Exception e) {
            // unreadable metadata shows no duration, not the last file's
            Tv_file_duration.setText("");
        }
        long length = file.length();
        String size = getFileSize(length / 1024);
        Tv_file_size.setText(size);

        try {
            // Pattern is day, short month name and year, then 12-hour time with the AM/PM marker,
            // in the device locale.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy h:mm a", Locale.getDefault());
            String dateString = sdf.format(file.lastModified());
            Tv_file_createdate.setText(dateString);
        } catch (Exception e) {
            Log.e("TST", "TEST");
        }

        Tv_file_path.setText(file.getAbsolutePath());

        FB_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialogForDelete(position, file);

            }

        });
        FB_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A content URI from the app's FileProvider, readable by the receiving app.
                Uri uri = FileProvider.getUriForFile(fragmentActivity, fragmentActivity.getPackageName() + ".fileprovider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Sound File"));

            }
        });
        FB_rename_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert_box_for_rename(file);
            }
        });

    }


    /**
     * setDataSource throws a RuntimeException when the file can't be read; showDetails catches
     * it.
     */
    public Main_model create(Context context, Uri uri)
            throws RuntimeException {
        // Reads title, artist, album and duration as strings, each of which may be null; duration
        // is in milliseconds.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            Main_model main_model = new Main_model();
            // get title
            main_model.setTitile(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            // get artist
            main_model.setArtist(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            // get album
            main_model.setAlbum(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));

            main_model.setDuration(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            Log.e("DURATION", "" + mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return main_model;
        } finally {
            // Runs after the return or after a throw, so the retriever's native resources are
            // freed either way.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Confirms with a platform AlertDialog; YES deletes the file and reloads, NO only closes the
     * dialog.
     */
    private void showDialogForDelete(final int position, File file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Do you want delete this file?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    File f = new File(file.getAbsolutePath());
                    // When the file is already gone nothing is deleted, but the list is still
                    // reloaded.
                    if (f.exists()) {
                        // The sheet is collapsed first because it still shows the file being
                        // removed.
                        bottomSheetLayout_Detail.collapse();
                        f.delete();
                        fragmentActivity.deleteFile(f.getName());
                    }
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();


    }

    /**
     * Called by the adapter on an item click, with the clicked file.
     */
    @Override
    public void onEvent(View v, int position, File f) {
        showDetails(position, f);
    }

    /**
     * Delays the first load: doInBackground sleeps on a worker thread for the milliseconds given,
     * and onPostExecute then runs on the UI thread, where the views can be touched. The "OK"
     * result is not used. As an inner class it holds a reference to the fragment while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        MyAsyncTask() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params[0] is the delay; onResume passes 500.
            int time = params[0].intValue();

            try {
                java.lang.Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PROCESS", "DONE");

            if (((MainActivity) fragmentActivity).checkPermission_READ_WRITE()) {
                try {

                    Linear_Grant_permission.setVisibility(View.GONE);
                    // Stops the spinner started in onCreateView; loadRecordings also stops it after
                    // a successful load.
                    swipeRefreshLayout.setRefreshing(false);

                    list_rec.clear();
                    loadRecordings();


                } catch (NullPointerException e) {
                    Log.e("Error", "Error");
                }

            } else {
                swipeRefreshLayout.setRefreshing(false);
                Linear_Grant_permission.setVisibility(View.VISIBLE);
                Linear_No_record_found.setVisibility(View.GONE);
                Recyclerview.setVisibility(View.GONE);
            }
        }
    }

    //For Rename file in the Downloads directory
    private void Alert_box_for_rename(final File file) {

        // Shows a centered rename dialog prefilled with the name minus its last four characters;
        // Done trims the text and hands it to RenameFile, which closes the dialog only on success.
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragmentActivity);
            LayoutInflater inflater = (LayoutInflater) fragmentActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.layout_rename, null);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            TextView tv_file_size_popup = dialogView.findViewById(R.id.Tv_file_size_popup);
            final EditText Edt_txt_rename = dialogView.findViewById(R.id.Edt_txt_rename);
            TextView Tv_cancel = dialogView.findViewById(R.id.Tv_cancel);
            TextView Tv_done_rename = dialogView.findViewById(R.id.Tv_done_rename);
            String name = file.getName();
            name = name.substring(0, name.length() - 4);
            Edt_txt_rename.setText(name);

            Tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Tv_done_rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filename = Edt_txt_rename.getText().toString().trim();
                    RenameFile(file, filename, dialog);
                }
            });
            dialogBuilder.setView(dialogView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //Actual Function to Rename File

    public void RenameFile(File file, String newName, android.app.AlertDialog dialog) {
        // The target is always in the Downloads folder with ".wav" appended, whatever the old
        // extension: entering "memo" gives memo.wav.
        File from =      new File(file.getAbsolutePath());
        File  to = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Downloads/" + newName+".wav");

        // An existing target is never overwritten; the toast shows and the dialog stays open for
        // another name.
        if (to.exists()) {
            Toast.makeText(fragmentActivity, "File name already exist!", Toast.LENGTH_SHORT).show();

        } else {
            // renameTo reports failure by returning false rather than throwing, so the else branch
            // shows the error and keeps the dialog open.
            if (from.renameTo(to)) {
                // On success the sheet, which still shows the old name, is collapsed and the list
                // is reloaded.
                dialog.dismiss();
                bottomSheetLayout_Detail.collapse();
                onRefresh();
                Toast.makeText(fragmentActivity, "File renamed successfully!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragmentActivity, "Couldn't rename file!", Toast.LENGTH_SHORT).show();
            }
        }

    }



}

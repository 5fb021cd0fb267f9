/*
 * Lists recorded audio files in a RecyclerView and plays a chosen one in a pop-up player. Each row
 * shows the file name without its last four characters, the duration read with
 * MediaMetadataRetriever, the size and the last-modified date. Tapping a row opens a dialog that
 * plays the file through the shared MediaPlayerSingleton, draws a waveform from the file's bytes,
 * and keeps a seek bar and time labels current with a Handler task that reruns every 100 ms. The
 * dialog's seek bar and time labels are stored in adapter fields shared by every holder, so they
 * point at the most recently opened dialog. Tapping a row's menu hands the row's position and file
 * to the registered EventListener.
 */
package com.belnolix.phonemic_pro.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnolix.phonemic_pro.R;
import com.belnolix.phonemic_pro.models.Main_model;
import com.belnolix.phonemic_pro.utils.MediaPlayerSingleton;
import com.belnolix.phonemic_pro.utils.RippleView;
import com.belnolix.phonemic_pro.utils.WaveformView.PlaybackListener;
import com.belnolix.phonemic_pro.utils.WaveformView.PlaybackThread;
import com.belnolix.phonemic_pro.utils.WaveformView.WaveformView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class All_Recording_Adapter extends RecyclerView.Adapter<All_Recording_Adapter.ViewHolder> {

    /**
     * Set through setClickListener; stays null until then.
     */
    private EventListener listener;
    /**
     * Current playback position in milliseconds, refreshed by UpdateSongTime and startMediaPlayer.
     */
    private long startTime = 0;
    /**
     * Duration of the loaded recording in milliseconds; also becomes the seek bar's maximum.
     */
    private double finalTime = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter.
     */
    private Handler myHandler = new Handler();
    /**
     * The caller's list itself, not a copy, so removeAt also shrinks the list the caller holds.
     */
    private ArrayList<File> playlist;
    private Context context;
    /**
     * Set by Alert_box_for_play and read by startMediaPlayer and UpdateSongTime, so a dialog must
     * be built before either runs.
     */
    SeekBar Seekbar_seek;
    PlaybackThread mPlaybackThread;
    TextView Tv_current_time, Tv_total_time;
    private boolean isUserSeeking;

    public All_Recording_Adapter(Context con, ArrayList<File> playlistData) {
        playlist = playlistData;
        context = con;
    }

    public void setClickListener(EventListener listener) {
        this.listener = listener;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public All_Recording_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_layout, parent, false);
        return new All_Recording_Adapter.ViewHolder(v);


    }

    /**
     * Takes a size already in kilobytes and picks a unit from floor(log base 1024 of it). For
     * example, 500 gives group 0 and "500 KB", and 1536 gives group 1 and 1536/1024 = "1.5 MB".
     * The four units cover sizes below 1024^4 KB.
     */
    private String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns title, artist, album and duration exactly as extracted; any of them can be null when
     * the file lacks that tag. A failing setDataSource propagates to the caller, and the finally
     * block still releases the retriever.
     */
    private Main_model create(Context context, Uri uri) throws java.lang.RuntimeException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Main_model metadata = new Main_model();
            metadata.setTitile(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            metadata.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            metadata.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            metadata.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return metadata;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBindViewHolder(@NonNull All_Recording_Adapter.ViewHolder holder, int position) {
        // Builds a Uri from the bare absolute path, with no scheme added.
        Uri uri = Uri.parse(playlist.get(position).getAbsolutePath());
        try {
            // A duration that cannot be read or parsed falls into the catch below and the duration
            // text is not set. Example: 125,000 ms is 2 minutes, and 125 - 120 = 5 seconds, giving
            // "02:05". Minutes do not roll over into hours, so 3,725,000 ms shows "62:05".
            Long timeInMilliseconds = Long.parseLong(create(context, uri).getDuration());
            String hms = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
            holder.Tv_duration.setText(hms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kilobytes, because getFileSize's unit table starts at KB. A 2,097,152-byte file gives
        // 2048 and shows "2 MB". Files under 1024 bytes give 0 and show "0".
        long kilobytes = (playlist.get(position).length() / 1024);
        String name = playlist.get(position).getName();
        // Drops the last four characters, so "memo.mp3" shows as "memo". A name shorter than four
        // characters throws here, and this call is outside any try block.
        name = name.substring(0, name.length() - 4);
        holder.Tv_file_name.setText(name);
        String sizeofFile = getFileSize(kilobytes);
        holder.Tv_file_size.setText(sizeofFile);
        try {
            // The pattern gives day, abbreviated month, year and 12-hour time with an AM/PM
            // marker; a failure is swallowed and leaves the date text unchanged.
            DateFormat simple = new SimpleDateFormat("d MMM yyyy h:mm a", Locale.getDefault());
            Log.d("lmjkbn Original Date", "" + simple.format(playlist.get(position).lastModified()));

            String date = simple.format(playlist.get(position).lastModified());
            holder.Tv_date.setText(date);

        } catch (Exception ex) {
        }

    }

    /**
     * Removes the file from the shared list first, then notifies the removal, a full refresh, and
     * a change over the range from pos to the new size.
     */
    public void removeAt(int pos) {
        playlist.remove(pos);
        notifyItemRemoved(pos);
        notifyDataSetChanged();
        notifyItemRangeChanged(pos, playlist.size());
    }


    @Override
    public int getItemCount() {
        return playlist.size();


    }

    /**
     * Holds one row's views and also builds and runs the player dialog for that row's file.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View layout;
        RippleView menu;
        TextView Tv_date, Tv_duration, Tv_file_size, Tv_file_name;

        ViewHolder(View v) {
            super(v);
            layout = v;
            menu = v.findViewById(R.id.menu);
            Tv_date = v.findViewById(R.id.Tv_date);
            Tv_duration = v.findViewById(R.id.Tv_duration);
            Tv_file_size = v.findViewById(R.id.Tv_file_size);
            Tv_file_name = v.findViewById(R.id.Tv_file_name);
            //now menu setOnClickListener

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("CLICK_WORKING", "WORKING" + getAdapterPosition());
                    // Skips taps while the row has no adapter position, as after its item is
                    // removed.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Alert_box_for_play(playlist.get(getAdapterPosition()));
                    }


                }

            });

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("CLICK_WORKING", "WORKING");
                    // Menu taps do nothing until setClickListener has supplied a listener, nor on a
                    // row with no adapter position.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onEvent(view, getAdapterPosition(), playlist.get(getAdapterPosition()));
                    }

                }

            });
        }

        /**
         * Each holder owns its own instance, and removeCallbacks here only cancels this holder's
         * copy. Every run reads the player position, writes it to the current dialog's label and
         * seek bar, then posts itself again 100 ms later. It keeps running until removed on pause,
         * completion or dismiss.
         */
        private Runnable UpdateSongTime = new Runnable() {
            public void run() {
                startTime = MediaPlayerSingleton.getInstance().getMediaPlayer().getCurrentPosition();
                String hms = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(startTime),
                        TimeUnit.MILLISECONDS.toSeconds(startTime)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));

                Tv_current_time.setText(hms);// set current time again

                // The seek bar's maximum is the duration in milliseconds, so position maps
                // straight to progress.
                Seekbar_seek.setProgress((int) startTime);
                Log.e("CALLED", "YES RUNNABLE");
                myHandler.postDelayed(this, 100);
            }
        };


        /**
         * Steps run in this order: inflate the dialog, store its seek bar and labels in the
         * adapter fields, start playback, load the waveform, then attach listeners. Any exception
         * along the way is logged and no dialog is shown.
         */
        private void Alert_box_for_play(final File file) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewdLayout = inflater.inflate(R.layout.layout_player, null);
                AlertDialog dialog = builder.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.setView(viewdLayout, 0, 0, 0, 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

                /* INITIALIZE THE POPUP WINDOW IDS*/

                Seekbar_seek = viewdLayout.findViewById(R.id.Seekbar_seek);
                TextView Tv_file_size = viewdLayout.findViewById(R.id.Tv_file_size_popup);
                ImageView Iv_play_pause = viewdLayout.findViewById(R.id.Iv_play_pause);
                TextView Tv_rec_name = viewdLayout.findViewById(R.id.Tv_rec_name_popup);
                final WaveformView playbackWaveformView = viewdLayout.findViewById(R.id.playbackWaveformView);
                Tv_current_time = viewdLayout.findViewById(R.id.Tv_current_time);
                Tv_total_time = viewdLayout.findViewById(R.id.Tv_total_time);

                /* INITIALIZE THE POPUP WINDOW IDS ENDDDDD*/

                /*initialize the value bitween here*/
                Iv_play_pause.setImageResource(R.drawable.ic_pause);
                long kilobytes = (file.length() / 1024);
                String name_file = file.getName();
                name_file = name_file.substring(0, name_file.length() - 4);
                Tv_rec_name.setText(name_file);
                Tv_file_size.setText(getFileSize(kilobytes));
                // Looks the path up by the current adapter position rather than using the file
                // argument; the two match while the row has not moved.
                startMediaPlayer(playlist.get(getAdapterPosition()).getAbsolutePath(), Seekbar_seek);

                /*logic for waveforn sheet*/

                short[] samples = null;
                try {
                    // A read failure leaves samples null, and the dialog then opens with no
                    // waveform.
                    samples = getAudioSample(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (samples != null) {
                    mPlaybackThread = new PlaybackThread(samples, new PlaybackListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Moves the waveform's marker to the position the playback thread
                            // reports.
                            playbackWaveformView.setMarkerPosition(progress);
                        }

                        @Override
                        public void onCompletion() {
                            // On completion the marker is parked at the end of the audio.
                            playbackWaveformView.setMarkerPosition((playbackWaveformView.getAudioLength()));
                        }
                    });

                    // The samples are drawn as a single channel.
                    playbackWaveformView.setChannels(1);
                    playbackWaveformView.setSamples(samples);
                }

                Iv_play_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // If the shared player exists, this toggles between pause and resume and
                        // stops or restarts the ticker to match; otherwise it loads the file
                        // again.
                        if (MediaPlayerSingleton.getInstance().getMediaPlayer() != null) {
                            Log.e("PLAYER", "ALREADY CALLED");
                            if (MediaPlayerSingleton.getInstance().getMediaPlayer().isPlaying()) {
                                MediaPlayerSingleton.getInstance().getMediaPlayer().pause();
                                Iv_play_pause.setImageResource(R.drawable.ic_play);
                                if (myHandler != null)
                                    myHandler.removeCallbacks(UpdateSongTime);

                            } else {
                                Iv_play_pause.setImageResource(R.drawable.ic_pause);
                                MediaPlayerSingleton.getInstance().getMediaPlayer().start();
                                myHandler.postDelayed(UpdateSongTime, 100);
                            }
                        } else {
                            startMediaPlayer(playlist.get(getAdapterPosition()).getAbsolutePath(), Seekbar_seek);
                            Log.e("PLAYER", "CALLED");
                        }


                    }
                });

                // Registered on the shared player, so it replaces whatever completion listener an
                // earlier dialog set. The recording is paused, the ticker stops and the icon turns
                // back to play.
                MediaPlayerSingleton.getInstance().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        MediaPlayerSingleton.getInstance().getMediaPlayer().pause();
                        myHandler.removeCallbacks(UpdateSongTime);
                        Iv_play_pause.setImageResource(R.drawable.ic_play);
                    }
                });

                Seekbar_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, so the ticker's own setProgress calls do not loop
                        // back into seekTo.
                        if (MediaPlayerSingleton.getInstance().getMediaPlayer() != null && fromUser) {
                            MediaPlayerSingleton.getInstance().getMediaPlayer().seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Written here but never read anywhere in this adapter.
                        isUserSeeking = false;
                    }
                });


                /*logic for waveforn sheet end*/
                // Closing the player, by back too, stops the ticker and the playback.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        myHandler.removeCallbacks(UpdateSongTime);
                        if (MediaPlayerSingleton.getInstance().getMediaPlayer().isPlaying()) {
                            MediaPlayerSingleton.getInstance().getMediaPlayer().pause();
                        }
                    }
                });
                builder.setView(viewdLayout);
                dialog.show();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads the whole file into memory and reads its bytes as little-endian 16-bit values.
         * Every byte is used, including any header at the start of the file. A 10-byte file gives
         * 5 samples, and an 11-byte file also gives 5, because the odd trailing byte is dropped.
         * The stream is closed in finally even when the read fails.
         */
        private short[] getAudioSample(File file) throws IOException {
            File audioFile = new File(file.getAbsolutePath());

            FileInputStream inputStream = new FileInputStream(audioFile);
            byte[] audioData;

            try {
                audioData = IOUtils.toByteArray(inputStream);
            } finally {
                inputStream.close();
            }
            ShortBuffer sb = ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            short[] samples = new short[sb.limit()];
            sb.get(samples);

            return samples;
        }

        /**
         * Calling reset on the shared player leaves any recording it was already playing.
         * prepare() is synchronous, so duration and position can be read straight after it. Those
         * values set the total and current labels and the seek bar range, then the ticker is
         * posted. Any exception is only logged, and the labels keep their earlier text.
         */
        private void startMediaPlayer(String full_path, SeekBar seek_bar) {

            try {
                if (MediaPlayerSingleton.getInstance().getMediaPlayer() != null)

                {
                    Log.e("MEDIA_PLAYER", "NOT NULL");
                } else {
                    Log.e("MEDIA_PLAYER", "NULL");
                    MediaPlayerSingleton.getInstance().getMediaPlayer();
                }
                Log.e("AUDIO_RESOURCE", "" + full_path);
                MediaPlayerSingleton.getInstance().getMediaPlayer().reset();
                MediaPlayerSingleton.getInstance().getMediaPlayer().setDataSource(full_path);
                MediaPlayerSingleton.getInstance().getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
                MediaPlayerSingleton.getInstance().getMediaPlayer().prepare();
                MediaPlayerSingleton.getInstance().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        MediaPlayerSingleton.getInstance().getMediaPlayer().start();
                    }
                });
                // Duration in milliseconds, stored as a double and cast back to long and int
                // below.
                finalTime = (MediaPlayerSingleton.getInstance().getMediaPlayer().getDuration());
                startTime = (MediaPlayerSingleton.getInstance().getMediaPlayer().getCurrentPosition());


                Tv_total_time.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

                Tv_current_time.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(startTime),
                        TimeUnit.MILLISECONDS.toSeconds(startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime))));
                seek_bar.setMax((int) finalTime);
                seek_bar.setProgress((int) startTime);

                myHandler.postDelayed(UpdateSongTime, 100);
                Log.d("DURATION", "" + MediaPlayerSingleton.getInstance().getMediaPlayer().getDuration());
            } catch (Exception e) {
                Log.d("EXCEPTION", "initMedia_error", e);
            }
        }


        /**
         * Splits milliseconds into hours, minutes and seconds, each zero-padded to two digits. For
         * example, 3,725,000 ms gives 1 h, 25,000 ms left gives 0 min, wait, 125,000 ms left gives
         * 2 min, then 5 s, for "01:02:05".
         */
        private String getTimeString(long millis) {
            StringBuffer buf = new StringBuffer();
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
            int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
            buf.append((String.format(Locale.getDefault(), "%02d", hours)))
                    .append(":").append(String.format(Locale.getDefault(), "%02d", minutes))
                    .append(":").append(String.format(Locale.getDefault(), "%02d", seconds));
            return buf.toString();
        }


    }

    /**
     * Receives the tapped menu view, the row's adapter position and the row's file.
     */
    public interface EventListener {
        void onEvent(View over_flow, final int pos, File file);
    }
}

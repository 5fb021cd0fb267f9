/*
 * Runs the main screen of a Bluetooth loudspeaker and voice recorder, where the mic button streams
 * audio through a background service, records a WAV file, or does both, depending on two toggles.
 * Taps arrive in onClick, which checks the Record and Mic+Record flags, the adapter state and
 * deviceConnected, then flips the "active" flag in a private SharedPreferences file;
 * onSharedPreferenceChanged watches that key and starts or stops MicrophoneService. Recording goes
 * through setupRecorder or setupNoiseRecorder, which read the sample rate saved by the quality
 * sheet, either at once or after a short delay in MyAsyncTask. A BroadcastReceiver and an A2DP
 * profile proxy, both set up in onResume, keep deviceConnected and the static headset flags
 * current, and a lost link ends loudspeaker mode. onStop turns a running mode off, clears "active"
 * and unregisters the receiver, so onResume must run again before the next use.
 */
package com.belnolix.phonemic_pro.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolix.phonemic_pro.Preferences.MyPreference;
import com.belnolix.phonemic_pro.R;
import com.belnolix.phonemic_pro.activities.MainActivity;
import com.belnolix.phonemic_pro.constants.Constants;
import com.belnolix.phonemic_pro.interface_files.AudioDataReceivedListener;
import com.belnolix.phonemic_pro.services.MicrophoneService;
import com.belnolix.phonemic_pro.utils.BottomSheetLayout;
import com.belnolix.phonemic_pro.utils.Circular_SeekBar;
import com.belnolix.phonemic_pro.utils.Hints_screen.FancyShowCaseQueue;
import com.belnolix.phonemic_pro.utils.Hints_screen.FancyShowCaseView;
import com.belnolix.phonemic_pro.utils.Hints_screen.listener.OnViewInflateListener;
import com.belnolix.phonemic_pro.utils.Recorder.AudioChunk;
import com.belnolix.phonemic_pro.utils.Recorder.AudioRecordConfig;
import com.belnolix.phonemic_pro.utils.Recorder.OmRecorder;
import com.belnolix.phonemic_pro.utils.Recorder.PullTransport;
import com.belnolix.phonemic_pro.utils.Recorder.PullableSource;
import com.belnolix.phonemic_pro.utils.Recorder.Recorder;
import com.belnolix.phonemic_pro.utils.Recorder.WriteAction;
import com.belnolix.phonemic_pro.utils.RippleBackground;
import com.belnolix.phonemic_pro.utils.WaveformView.RecordingThread;
import com.belnolix.phonemic_pro.utils.WaveformView.WaveformView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PlaceholderFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code sent with the Bluetooth enable intent and matched in the startActivityForResult
     * override below.
     */
    static final private int BT_CONNECT_REQ = 2;
    /**
     * Name of the private SharedPreferences file that holds the "active" flag watched by
     * onSharedPreferenceChanged.
     */
    private static final String APP_TAG = "Microphone";
    /**
     * Static, so every instance shares the value; the receiver sets it when a wired headset plugs
     * in with state 1, and routeAudio checks it before anything else.
     */
    public static Boolean isWiredHeadsetOn = false;
    /**
     * Static flag that the receiver sets on ACL connect and clears on ACL disconnect; routeAudio
     * checks it after the wired headset flag.
     */
    public static Boolean isBTConnected = false;
    FragmentActivity fragmentActivity;
    SharedPreferences mSharedPreferences;
    /**
     * isOn_record is the Record toggle, which makes the mic button record with the phone mic
     * alone; bol_mic_plus_rec is the Mic+Record toggle, which records while loudspeaker mode runs.
     * Each toggle disables the other's button while it is on.
     */
    private boolean isOn_record, bol_mic_plus_rec;
    /**
     * True while the mic button is in its running state, whichever mode started it; onStop reads
     * it to end that mode.
     */
    private boolean isOn;
    /**
     * currentFormat indexes this array, so 0 selects MPEG_4 and 1 selects THREE_GPP for the
     * MediaRecorder path.
     */
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP};
    private int currentFormat = 0;
    /**
     * Held only by startRecording and stopRecording; null whenever no MediaRecorder is open.
     */
    private MediaRecorder mediaRecorder = null;
    FloatingActionButton FB_Bluetooth, FB_Skip_Silence, FB_Normal_Record, FB_Frequency, FB_Volume, FB_MIC_RECORD;
    ImageView Iv_Record, Iv_close_bottomsheet_frequency;
    /**
     * WAV recorder for the current run, built by setupRecorder or setupNoiseRecorder and set back
     * to null after a stop, so the next start builds a fresh one with a new file.
     */
    Recorder recorder;
    RippleBackground rippleBackground;
    BottomSheetLayout bottomSheetLayout_frequency;
    Circular_SeekBar seekBar_volume;
    TextView Tv_value_Hz, Tv_record_on_off, Tv_volume_value;
    LinearLayout Linear_layout_UltraHigh_quality, Linear_layout_High_quality, Linear_layout_Good_quality,
            Linear_layout_Low_quality;
    BluetoothHeadset mBluetoothHeadset;
    /**
     * Gate for loudspeaker mode in onClick. The A2DP proxy sets it true when any device is
     * connected, ACL_CONNECTED sets it true, and ACL_DISCONNECTED sets it false.
     */
    boolean deviceConnected = false;
    private WaveformView mRealtimeWaveformView;
    private RecordingThread mRecordingThread;
    /**
     * Last value of "active" this fragment acted on. onClick writes its negation, and
     * onSharedPreferenceChanged updates it after starting or stopping the service, so each tap
     * flips the service exactly once.
     */
    boolean mActive = false;
    /**
     * Drives the Bluetooth button's icon. It is seeded from the adapter state when the view is
     * created and flipped by taps on that button.
     */
    private boolean bol_value_blutooth_on_off;
    /**
     * Null on a device without Bluetooth, which is why the init code, the mic button and onResume
     * test it before use.
     */
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Read only when a recorder is built, so a change applies to the next run; the Skip Silence
     * button is also disabled while a run is active.
     */
    boolean Skip_Silence = false;
    /**
     * One showcase per highlighted control; setAnimatedContent tells them apart by reference to
     * pick the text it shows.
     */
    FancyShowCaseView fancyShowCaseView_RECORD, fancyShowCaseView_bluetooth, fancyShowCaseView_frequency,
            fancyShowCaseView_skip_silence, fancyShowCaseView_volume, fancyShowCaseView_record_ON;
    /**
     * Holds the six showcases in display order; each dismiss button cancels the whole queue.
     */
    FancyShowCaseQueue fancyShowCaseQueue;
    /**
     * Taken from the system in initDeclare_Home and used by the volume seek bar; the routing code
     * uses MainActivity.audioManager instead, apart from the two SCO stop calls on disconnect.
     */
    private AudioManager audioManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws. onClick also casts it to
        // MainActivity for the permission calls, so the fragment only works inside that activity.
        fragmentActivity = (FragmentActivity) context;
    }

    /**
     * Standard factory: the section number goes into the arguments Bundle, so it survives when the
     * system recreates the fragment.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, and help, rate, more and share would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Runs after onAttach, so fragmentActivity is already set when the views are bound and the
        // preferences are read.
        initDeclare_Home(rootView);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running mode ends as a tap on the mic ends it, so the screen shows off on return.
        if (isOn) {
            onClick(Iv_Record);
        }
        // If mActive was true, forcing "active" to false makes onSharedPreferenceChanged stop
        // MicrophoneService; if mActive was already false, this write changes nothing.
        SharedPreferences.Editor sPEditor = mSharedPreferences.edit();
        sPEditor.putBoolean("active", false);
        Log.e("LOUD_VALUE stop", "false");
        sPEditor.apply();
        // Removes the receiver registered in onResume; the next onResume registers it again.
        fragmentActivity.unregisterReceiver(mReceiver);
        // The Mic+Record stop above only schedules MyAsyncTask(false), so the recorder is still
        // set here and is stopped at once. The delayed task then finds it null and does nothing.
        // The field is cleared only when stopRecording does not throw.
        if (recorder != null) {
            Log.e("RECORDER", "NOT NULL");
            try {
                recorder.stopRecording();

                recorder = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("RECORDER", "NULL");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter covers Bluetooth discovery results, ACL connect, disconnect-request and
        // disconnect events, and wired headset plug changes, all handled by mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        // Broadcasts are handled only between this registration and the matching unregister in
        // onStop.
        fragmentActivity.registerReceiver(mReceiver, filter);
        // Gives an initial connection state. ACL broadcasts report only changes, so a speaker
        // linked before the screen opened is found through the A2DP proxy instead.
        BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {

                if (profile == BluetoothProfile.A2DP) {
                    BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
                    // An empty list leaves deviceConnected as it was; this callback only ever sets
                    // it to true.
                    List<BluetoothDevice> deviceList = bluetoothA2dp.getConnectedDevices();
                    if (deviceList.size() != 0) {
                        for (BluetoothDevice device : deviceList) {
                            String deviceName = device.getName();
                            deviceName.contains("DEVICE_NAME");
                            // any connected A2DP device counts as connected
                            deviceConnected = true;
                            Log.e("12345678device status", "" + deviceConnected);
                        }
                    }
                    if (!deviceConnected) {
                        Log.e("12345678device status", "" + deviceConnected);
                    }
                    // The proxy is needed only for this one list of connected devices, so it is
                    // released right away.
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                } else if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    Log.e("123456789", "connection : Headset");
                }
            }

            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                    Log.e("123456789", "connection :disconnected Headset");
                }
            }
        };
        if (mBluetoothAdapter != null) {
            // The request is asynchronous and onServiceConnected runs later, so deviceConnected
            // may still be false for a tap made right after resume.
            mBluetoothAdapter.getProfileProxy(fragmentActivity, mProfileListener, BluetoothProfile.A2DP);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDeclare_Home(View rootView) {
        // Makes the hardware volume keys adjust the music stream while this screen is shown, the
        // same stream the seek bar controls.
        fragmentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) fragmentActivity.getSystemService(Context.AUDIO_SERVICE);
//Seekbar volume controller
        seekBar_volume = rootView.findViewById(R.id.seekBar_volume);
        Tv_value_Hz = rootView.findViewById(R.id.Tv_value_Hz);
        Tv_record_on_off = rootView.findViewById(R.id.Tv_record_on_off);
        Tv_volume_value = rootView.findViewById(R.id.Tv_volume_value);
        Iv_Record = rootView.findViewById(R.id.Iv_Record);
        FB_Bluetooth = rootView.findViewById(R.id.FB_Bluetooth);
        FB_Skip_Silence = rootView.findViewById(R.id.FB_Skip_Silence);
        FB_MIC_RECORD = rootView.findViewById(R.id.FB_MIC_RECORD);
        Iv_close_bottomsheet_frequency = rootView.findViewById(R.id.Iv_close_bottomsheet_frequency);
        rippleBackground = rootView.findViewById(R.id.ripple_content);
        FB_Normal_Record = rootView.findViewById(R.id.FB_Record_ON_OFF);
        FB_Frequency = rootView.findViewById(R.id.FB_Frequency);
        FB_Volume = rootView.findViewById(R.id.FB_Volume);
        bottomSheetLayout_frequency = rootView.findViewById(R.id.bottomSheetLayout);
        Linear_layout_UltraHigh_quality = rootView.findViewById(R.id.Linear_layout_UltraHigh_quality);
        Linear_layout_High_quality = rootView.findViewById(R.id.Linear_layout_High_quality);
        Linear_layout_Good_quality = rootView.findViewById(R.id.Linear_layout_Good_quality);
        Linear_layout_Low_quality = rootView.findViewById(R.id.Linear_layout_Low_quality);
        // The listener registered next is this fragment, so writes to "active" from onClick,
        // onStop and the receiver come back into onSharedPreferenceChanged.
        mSharedPreferences = getActivity().getSharedPreferences(APP_TAG, Context.MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Seeds mActive from the stored flag, so the first tap writes its opposite and is seen as
        // a change.
        mActive = mSharedPreferences.getBoolean("active", false);
        Log.e("LOUD_VALUE 1", "" + mActive);
        // Every new view starts with all modes off, whatever ran before; the icons and the "Off"
        // label below are set to match.
        isOn = false;
        isOn_record = false;
        bol_mic_plus_rec = false;
        FB_Normal_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off));
        FB_Skip_Silence.setImageDrawable(getResources().getDrawable(R.drawable.ic_noise__cancel));
        Tv_record_on_off.setText("Off");
        // Skip Silence becomes usable only after Record or Mic+Record is turned on.
        FB_Skip_Silence.setEnabled(false);
        // With no adapter the button shows off; otherwise its icon matches whether Bluetooth is
        // enabled right now.
        if (mBluetoothAdapter == null) {
            FB_Bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_off));
            bol_value_blutooth_on_off = false;
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                bol_value_blutooth_on_off = true;
                FB_Bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth));
            } else if (!mBluetoothAdapter.isEnabled()) {
                bol_value_blutooth_on_off = false;
                FB_Bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_off));
            }
        }
        // The stored rate is reset to 44100 Hz on every view creation, so the label reads 44100 Hz
        // and mic() uses that rate until a quality row is tapped.
        MyPreference.getInstance(getActivity()).setFrequency(Constants.HZ_44100);
        // A stored 0 still shows 44100 Hz; any other stored value is shown as it is, for example
        // "22050 Hz".
        if (MyPreference.getInstance(getActivity()).getFrequency() == 0) {
            Tv_value_Hz.setText(Constants.HZ_44100 + " Hz");
        } else {
            int val = MyPreference.getInstance(getActivity()).getFrequency();
            Tv_value_Hz.setText(val + " Hz");
        }
        mRealtimeWaveformView = rootView.findViewById(R.id.waveformView);
        // The listener receives each buffer of short samples and passes it straight to the
        // waveform view.
        mRecordingThread = new RecordingThread(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                mRealtimeWaveformView.setSamples(data);
            }
        });
        FB_Normal_Record.setOnClickListener(this);
        FB_Volume.setOnClickListener(this);
        Iv_Record.setOnClickListener(this);
        FB_Bluetooth.setOnClickListener(this);
        FB_Frequency.setOnClickListener(this);
        FB_Skip_Silence.setOnClickListener(this);
        FB_MIC_RECORD.setOnClickListener(this);
        Linear_layout_UltraHigh_quality.setOnClickListener(this);
        Linear_layout_High_quality.setOnClickListener(this);
        Linear_layout_Good_quality.setOnClickListener(this);
        Linear_layout_Low_quality.setOnClickListener(this);
        Iv_close_bottomsheet_frequency.setOnClickListener(this);
        try {
            // Stream volume is counted in device steps, so the seek bar runs from 0 to the stream
            // maximum rather than 0 to 100.
            seekBar_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBar_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            // Integer percent of the maximum: with volume 7 of 15, 700 / 15 gives 46, shown as
            // "46%". A maximum of 0 would throw here and jump to the catch, leaving the seek bar
            // without a listener.
            int percent = ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
            Log.e("PROGRESS_PER", "" + percent);
            Tv_volume_value.setText(percent + "%");
            seekBar_volume.setOnSeekBarChangeListener(new Circular_SeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(Circular_SeekBar circularSeekBar, float progress, boolean fromUser) {
                    // Flags 0 changes the volume without showing the system volume panel or
                    // playing a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) progress, 0);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Reads the volume back instead of using progress, so the label shows the step
                    // the system actually applied; with max 15 and progress 10, 1000 / 15 shows
                    // "66%".
                    int per = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / max;
                    Log.e("PROGRESS_PER", "" + per);
                    Log.e("PROGRESS", "" + progress);
                    Tv_volume_value.setText(per + "%");

                }

                @Override
                public void onStartTrackingTouch(Circular_SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(Circular_SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


// CODE TO SHOW THE HINT SCREEN
        if (MyPreference.getInstance(fragmentActivity).get_check_first_open().equalsIgnoreCase("false")) {
            SET_TUTORIALS();
            MyPreference.getInstance(fragmentActivity).set_check_first_open("true");
        }
    }



    /**
     * Builds one showcase per control, each focused on its view and inflating the same animated
     * layout, then queues them in the order mic, Bluetooth, Skip Silence, quality, volume, Record.
     * It is called on first open and from the Help menu.
     */
    public void SET_TUTORIALS() {
        fancyShowCaseView_RECORD = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(Iv_Record)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        // The callback passes the field rather than a local value, so the field
                        // must already be assigned when the layout inflates for the reference
                        // comparison in setAnimatedContent to match.
                        setAnimatedContent(view, fancyShowCaseView_RECORD);
                    }
                })
                .build();
        fancyShowCaseView_bluetooth = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(FB_Bluetooth)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        setAnimatedContent(view, fancyShowCaseView_bluetooth);
                    }
                })
                .build();
        fancyShowCaseView_skip_silence = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(FB_Skip_Silence)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        setAnimatedContent(view, fancyShowCaseView_skip_silence);
                    }
                })
                .build();
        fancyShowCaseView_frequency = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(FB_Frequency)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        setAnimatedContent(view, fancyShowCaseView_frequency);
                    }
                })
                .build();
        fancyShowCaseView_volume = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(FB_Volume)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        setAnimatedContent(view, fancyShowCaseView_volume);
                    }
                })
                .build();
        fancyShowCaseView_record_ON = new FancyShowCaseView.Builder(fragmentActivity)
                .focusOn(FB_Normal_Record)
                .customView(R.layout.layout_animated_view, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NotNull View view) {
                        setAnimatedContent(view, fancyShowCaseView_record_ON);
                    }
                })
                .build();
        // A new queue replaces any earlier one, so the dismiss buttons cancel the tour that was
        // shown last.
        fancyShowCaseQueue = new FancyShowCaseQueue();
        fancyShowCaseQueue.add(fancyShowCaseView_RECORD)
                .add(fancyShowCaseView_bluetooth)
                .add(fancyShowCaseView_skip_silence)
                .add(fancyShowCaseView_frequency)
                .add(fancyShowCaseView_volume)
                .add(fancyShowCaseView_record_ON)
                .show();
    }

    /**
     * Waits delayMillis after inflation before finding the child views and filling them. The
     * heading then slides in at once and the detail ANIMATION_DELAY later, so the detail trails
     * the heading by 80 ms.
     */
    private void setAnimatedContent(View view, FancyShowCaseView fancyShowCaseView) {
        int delayMillis = 200;
        int ANIMATION_DELAY = 80;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView tv_Main_heading = view.findViewById(R.id.tv_Main_heading);
                final TextView btn_next = view.findViewById(R.id.btn_next);
                final TextView btn_dismiss = view.findViewById(R.id.btn_dismiss);
                final TextView tv_detail = view.findViewById(R.id.tv_detail);
                tv_Main_heading.setAnimation(AnimationUtils.loadAnimation(fragmentActivity, R.anim.slide_in_left));
                final Animation subAnimation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.slide_in_left);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set submenu animation
                        tv_detail.setAnimation(subAnimation);
                    }
                }, ANIMATION_DELAY);
                Log.e("VIEW", "" + String.valueOf(view));
                // A reference comparison against the six fields picks the heading and detail; a
                // showcase that matches none of them keeps the layout's own text.
                if (fancyShowCaseView == fancyShowCaseView_RECORD) {
                    tv_Main_heading.setText("Bluetooth Mic and Record");
                    tv_detail.setText("1. Tap Mic button to start Loudspeaker with Bluetooth Speaker \n 2. Click on Record " +
                            "button at the bottom right to turn it 'ON' and "
                            + "then click Mic button to record your voice");

                } else if (fancyShowCaseView == fancyShowCaseView_bluetooth) {
                    tv_Main_heading.setText("Bluetooth");
                    tv_detail.setText("1. Tap Bluetooth button to turn 'ON' Bluetooth");
                } else if (fancyShowCaseView == fancyShowCaseView_skip_silence) {
                    tv_Main_heading.setText("Skip Silence");
                    tv_detail.setText("1. Tap Skip Silence button to turn 'ON/OFF',enabled if the Record " +
                            "is 'ON' and the program will can capture every sound on your system." +
                            " It means, you can use it to monitor all sound activities on your system," +
                            " including Internet conferences, phone calls etc");
                } else if (fancyShowCaseView == fancyShowCaseView_frequency) {
                    tv_Main_heading.setText("Quality Presets");
                    tv_detail.setText("You can adjust the Quality of recording by selecting the appropriate options");
                } else if (fancyShowCaseView == fancyShowCaseView_volume) {
                    tv_Main_heading.setText("Volume");
                    tv_detail.setText("You can adjust the volume level of the phone speaker and bluetooth speaker");
                } else if (fancyShowCaseView == fancyShowCaseView_record_ON) {
                    tv_Main_heading.setText("Record Turn 'ON/OFF'");
                    tv_detail.setText("Tap on Record button to turn 'ON/OFF' recoding");
                }
                // Dismiss ends the whole tour through the queue, while Next only hides the current
                // showcase.
                btn_dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fancyShowCaseQueue.cancel(true);
                    }
                });

                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fancyShowCaseView.hide();
                    }
                });
            }
        }, delayMillis);
    }

    @Override
    public void onClick(View v) {
        // When MainActivity.checkPermission passes, Record mode records with the phone mic alone.
        // Otherwise the button needs an enabled adapter and a connected device, and it toggles
        // loudspeaker mode with or without a recording alongside.
        if (v == Iv_Record) {
            // Without permission nothing else in this branch runs; the request goes to
            // MainActivity instead.
            if (((MainActivity) fragmentActivity).checkPermission()) {
                if (isOn_record) {
                    if (!isOn) {
                        try {
                            // Keeps the screen on for the whole run; each stop path clears the
                            // flag again.
                            fragmentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            isOn = true;
                            rippleBackground.startRippleAnimation();
                            Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone_on));
                            // Skip_Silence chooses between PullTransport.Default through
                            // setupRecorder and PullTransport.Noise through setupNoiseRecorder.
                            if (!Skip_Silence) {
                                Log.e("SKIP SILENCE", "NORMAL_REC" + Skip_Silence);
                                setupRecorder();
                            } else {
                                // An IOException here is caught locally. If recorder is still null
                                // afterwards, startRecording below throws and the outer catch
                                // restores the off state.
                                try {
                                    setupNoiseRecorder();
                                    Log.e("SKIP SILENCE", "SET_NOISE" + Skip_Silence);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            // These buttons stay locked while recording, so the mode and settings
                            // cannot change mid-run.
                            FB_Skip_Silence.setEnabled(false);
                            recorder.startRecording();
                            FB_MIC_RECORD.setEnabled(false);
                            FB_Normal_Record.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // No file or no mic: nothing records, so the screen goes back to off.
                            fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            isOn = false;
                            recorder = null;
                            rippleBackground.stopRippleAnimation();
                            Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                            FB_Skip_Silence.setEnabled(true);
                            FB_Normal_Record.setEnabled(true);
                            Alert_box("Couldn't start recording");
                        }
                    } else {
                        // Stop path for Record mode: the screen flag, isOn, ripple and icon go
                        // back to off before the writer is stopped.
                        try {
                            fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            isOn = false;
                            // The ripple handling depends on the API level. Exactly 23 stops the
                            // animation, 19 to 22 and 24 up pause it, and below 19 stops it; API
                            // 26 pauses, API 23 stops.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                    rippleBackground.stopRippleAnimation();
                                } else {
                                    rippleBackground.pauseRippleAnimation();
                                }
                            } else {
                                rippleBackground.stopRippleAnimation();
                            }
                            Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                            // Clearing the field after the stop makes the next tap build a fresh
                            // recorder and a new file.
                            recorder.stopRecording();
                            recorder = null;
                            FB_Skip_Silence.setEnabled(true);
                            FB_Normal_Record.setEnabled(true);
                            // Mic+Record stays disabled because Record is still on.
                            FB_MIC_RECORD.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Loudspeaker mode needs both an enabled adapter and deviceConnected, and each
                    // missing piece shows its own dialog.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Alert_box("Turn on the bluetooth by clicking the bluetooth icon.");
                    } else if (deviceConnected) {
                        if (bol_mic_plus_rec) {
                            Log.e("MIC+REC", " " + bol_mic_plus_rec);
                            SharedPreferences.Editor sPEditor = mSharedPreferences.edit();
                            // Writing the opposite of mActive makes onSharedPreferenceChanged
                            // start or stop MicrophoneService. With mActive false this writes true
                            // and the service starts.
                            sPEditor.putBoolean("active", !mActive);
                            Log.e("LOUD_VALUE 2", "" + !mActive);
                            sPEditor.apply();
                            if (!isOn) {
                                try {
                                    fragmentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    isOn = true;
                                    rippleBackground.startRippleAnimation();
                                    Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone_on));
                                    // Sleeps 200 ms on a background thread. onPostExecute then
                                    // builds and starts the recorder on the main thread, picking
                                    // the silence-skipping variant if Skip_Silence is set at that
                                    // moment.
                                    new MyAsyncTask(true).execute(200);
                                    FB_Skip_Silence.setEnabled(false);
                                    FB_MIC_RECORD.setEnabled(false);
                                    FB_Normal_Record.setEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    isOn = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                            rippleBackground.stopRippleAnimation();
                                        } else {
                                            rippleBackground.pauseRippleAnimation();
                                        }
                                    } else {
                                        rippleBackground.stopRippleAnimation();
                                    }
                                    Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                                    // The recorder is stopped and cleared by the task 200 ms
                                    // later, not here.
                                    new MyAsyncTask(false).execute(200);
                                    FB_Skip_Silence.setEnabled(true);
                                    // Mic+Record is still on, so Record stays disabled.
                                    FB_Normal_Record.setEnabled(false);
                                    FB_MIC_RECORD.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.e("MIC+REC", " " + bol_mic_plus_rec);
                            SharedPreferences.Editor sPEditor = mSharedPreferences.edit();
                            // Same service toggle as the Mic+Record branch, with no recording.
                            sPEditor.putBoolean("active", !mActive);
                            Log.e("LOUD_VALUE 2", "" + !mActive);
                            sPEditor.apply();
                            if (!isOn) {
                                fragmentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                rippleBackground.startRippleAnimation();
                                Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone_on));
                                isOn = true;
                                // While loudspeaker-only mode runs, Record, Mic+Record and the
                                // quality sheet are locked, so the mode cannot be switched under
                                // it.
                                FB_Normal_Record.setEnabled(false);
                                FB_MIC_RECORD.setEnabled(false);
                                FB_Frequency.setEnabled(false);
                            } else {
                                fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                                        rippleBackground.stopRippleAnimation();
                                    } else {
                                        rippleBackground.pauseRippleAnimation();
                                    }
                                } else {
                                    rippleBackground.stopRippleAnimation();
                                }
                                Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                                isOn = false;
                                FB_MIC_RECORD.setEnabled(true);
                                // Ending loudspeaker-only mode unlocks the three buttons that
                                // starting it locked.
                                FB_Normal_Record.setEnabled(true);
                                FB_Frequency.setEnabled(true);

                            }
                        }
                    } else {
                        // Bluetooth is on, but neither the proxy nor the receiver has seen a
                        // connected device.
                        Alert_box("Connect to any bluetooth device");
                    }
                }
            } else {
                ((MainActivity) fragmentActivity).requestPermission();
            }
        } else if (v == FB_Bluetooth) {
            // When the flag is on, a tap turns the adapter off directly, with no dialog.
            if (bol_value_blutooth_on_off) {
                mBluetoothAdapter.disable();
                FB_Bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth_off));
                bol_value_blutooth_on_off = false;
            } else {
                if (mBluetoothAdapter != null) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        // Opens the system enable dialog. The flag and icon below switch to on as
                        // soon as the request is sent; the user's answer is not read here.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, BT_CONNECT_REQ);
                    }
                }
                bol_value_blutooth_on_off = true;
                FB_Bluetooth.setImageDrawable(getResources().getDrawable(R.drawable.ic_bluetooth));
            }
        } else if (v == FB_MIC_RECORD) {
            // Mic+Record toggle. Turning it on locks Record and the quality sheet and unlocks Skip
            // Silence; turning it off reverses all three.
            if (!bol_mic_plus_rec) {
                FB_MIC_RECORD.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_plus_record_on));
                bol_mic_plus_rec = true;
                FB_Skip_Silence.setEnabled(true);
                FB_Normal_Record.setEnabled(false);
                FB_Frequency.setEnabled(false);
            } else {
                FB_MIC_RECORD.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_plus_record));
                bol_mic_plus_rec = false;
                FB_Skip_Silence.setEnabled(false);
                FB_Normal_Record.setEnabled(true);
                FB_Frequency.setEnabled(true);
            }
        } else if (v == Iv_close_bottomsheet_frequency) {
            bottomSheetLayout_frequency.collapse();
        } else if (v == FB_Frequency) {
            Log.e("FREQUENCY", String.valueOf(MyPreference.getInstance(getActivity()).getFrequency()));
            // Opens the quality sheet and highlights the row that matches the stored rate; a rate
            // outside the four presets highlights nothing.
            bottomSheetLayout_frequency.expand();
            if (MyPreference.getInstance(getActivity()).getFrequency() == Constants.HZ_44100) {
                Linear_layout_UltraHigh_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            } else if (MyPreference.getInstance(getActivity()).getFrequency() == Constants.HZ_32000) {
                Linear_layout_High_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            } else if (MyPreference.getInstance(getActivity()).getFrequency() == Constants.HZ_22050) {
                Linear_layout_Good_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            } else if (MyPreference.getInstance(getActivity()).getFrequency() == Constants.HZ_8000) {
                Linear_layout_Low_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            }
        } else if (v == Linear_layout_UltraHigh_quality) {
            // Each quality row stores its rate, updates the label, highlights itself, clears the
            // other three rows and closes the sheet. The next recorder built by mic() uses that
            // rate.
            MyPreference.getInstance(getActivity()).setFrequency(Constants.HZ_44100);
            Tv_value_Hz.setText(Constants.HZ_44100 + " Hz");
            Linear_layout_UltraHigh_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            Linear_layout_High_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Good_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Low_quality.setBackgroundColor(Color.TRANSPARENT);
            bottomSheetLayout_frequency.collapse();
        } else if (v == Linear_layout_High_quality) {
            MyPreference.getInstance(getActivity()).setFrequency(Constants.HZ_32000);
            Tv_value_Hz.setText(Constants.HZ_32000 + " Hz");
            Linear_layout_High_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            Linear_layout_UltraHigh_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Good_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Low_quality.setBackgroundColor(Color.TRANSPARENT);
            bottomSheetLayout_frequency.collapse();
        } else if (v == Linear_layout_Good_quality) {
            MyPreference.getInstance(getActivity()).setFrequency(Constants.HZ_22050);
            Tv_value_Hz.setText(Constants.HZ_22050 + " Hz");
            Linear_layout_Good_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            Linear_layout_High_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_UltraHigh_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Low_quality.setBackgroundColor(Color.TRANSPARENT);
            bottomSheetLayout_frequency.collapse();
        } else if (v == Linear_layout_Low_quality) {
            MyPreference.getInstance(getActivity()).setFrequency(Constants.HZ_8000);
            Tv_value_Hz.setText(Constants.HZ_8000 + " Hz");
            Linear_layout_Low_quality.setBackgroundColor(getResources().getColor(R.color.selectedcolor));
            Linear_layout_High_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_Good_quality.setBackgroundColor(Color.TRANSPARENT);
            Linear_layout_UltraHigh_quality.setBackgroundColor(Color.TRANSPARENT);
            bottomSheetLayout_frequency.collapse();
        } else if (v == FB_Skip_Silence) {
            // Only the flag and icon change here; the next recorder built reads the flag.
            if (!Skip_Silence) {
                FB_Skip_Silence.setImageDrawable(getResources().getDrawable(R.drawable.ic_noise_cancel_on));
                Skip_Silence = true;
            } else {
                FB_Skip_Silence.setImageDrawable(getResources().getDrawable(R.drawable.ic_noise__cancel));
                Skip_Silence = false;
            }
        } else if (v == FB_Normal_Record) {
            // Record toggle. Turning it on locks Mic+Record and the quality sheet and unlocks Skip
            // Silence; turning it off reverses these.
            if (!isOn_record) {
                FB_Normal_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_on));
                isOn_record = true;
                Tv_record_on_off.setText("On");
                FB_MIC_RECORD.setEnabled(false);
                FB_Skip_Silence.setEnabled(true);
                FB_Frequency.setEnabled(false);
            } else {
                Tv_record_on_off.setText("Off");
                FB_Skip_Silence.setEnabled(false);
                FB_MIC_RECORD.setEnabled(true);
                FB_Frequency.setEnabled(true);
                FB_Normal_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic_off));
                isOn_record = false;
            }

        }

    }

    private void ALERT(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragmentActivity);
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        alertDialog.show();
    }

    /**
     * Shows a one-button dialog from layout_dialog_ok with the given message. Any exception while
     * building it is printed, and no dialog appears.
     */
    private void Alert_box(String message) {
        try {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(fragmentActivity);
            LayoutInflater linf = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View inflaterView = linf.inflate(R.layout.layout_dialog_ok, null);
            final AlertDialog alertPrompt = dialog.create();
            // Keeps the soft keyboard hidden while the dialog is up.
            alertPrompt.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Sets no spacing around the custom view inside the dialog frame.
            alertPrompt.setView(inflaterView, 0, 0, 0, 0);
            // A touch outside does not close the dialog, but the back button still does because it
            // stays cancelable.
            alertPrompt.setCanceledOnTouchOutside(false);
            alertPrompt.setCancelable(true);
            alertPrompt.getWindow().getAttributes().gravity = Gravity.CENTER;
            TextView Tv_ok = inflaterView.findViewById(R.id.Tv_ok);
            TextView Tv_message = inflaterView.findViewById(R.id.Tv_message);
            Tv_message.setText(message);
            Tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertPrompt.dismiss();
                }
            });
            dialog.setView(inflaterView);
            alertPrompt.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//BroadcastReceiver
private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    // Runs on the main thread for each action in the onResume filter. A headset plug is checked on
    // its own; the Bluetooth actions are then matched one at a time.
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // State extra 1 means plugged in; the default of 3 makes an intent without the extra count
        // as not plugged.
        if ((action.equals("android.intent.action.HEADSET_PLUG")) && (intent.getIntExtra("state", 3) == 1)) {
            isWiredHeadsetOn = true;
            MainActivity.audioManager.setMode(AudioManager.MODE_IN_CALL);
            MainActivity.audioManager.setSpeakerphoneOn(false);
            Log.e("123", "HeadSet Plugged!");


        }

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // The device comes from EXTRA_DEVICE, and discovery results are only logged.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceName = device.getName();
            String deviceHardwareAddress = device.getAddress(); // MAC address
            Log.e("123", "Device found :Device Name :" + deviceName + "device adress :" + deviceHardwareAddress);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // A new ACL link sets both connection flags and turns on SCO and the speakerphone.
            // This is what lets the mic button enter loudspeaker mode.
            Log.e("123", "Device is now connected");
            isBTConnected = true;
            deviceConnected = true;
            Log.e("12345678device status", "" + deviceConnected);
            MainActivity.audioManager.setBluetoothScoOn(true);
            MainActivity.audioManager.startBluetoothSco();
            MainActivity.audioManager.setSpeakerphoneOn(true);
            logBondedDevices();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            Log.e("123", "Done searching");
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            Log.e("123", "Device is about to disconnect");
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.e("123", "Device has disconnected");
            // The static flag is cleared along with the instance flag, so routeAudio and the mic
            // button both see the loss.
            isBTConnected = false;
            deviceConnected = false;
            Log.e("12345678device status", "" + deviceConnected);
            // SCO is torn down only if it was on, with MODE_NORMAL restored before SCO stops.
            if (MainActivity.audioManager.isBluetoothScoOn()) {
                Log.e("Bluetoothsco", "isOn");
                MainActivity.audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                MainActivity.audioManager.setSpeakerphoneOn(true);
                logBondedDevices();

            }
            // In Record mode the recording uses the phone mic, so losing the link does not stop
            // it. Otherwise the loudspeaker UI is reset, "active" is forced false, which stops
            // the service, and a Mic+Record recording is finished.
            if (!isOn_record) {
                SharedPreferences.Editor sPEditor = mSharedPreferences.edit();
                sPEditor.putBoolean("active", false);
                Log.e("LOUD_VALUE stop", "false");
                sPEditor.apply();
                // A false task stops and clears a Mic+Record recorder 200 ms later; with no
                // recorder it does nothing.
                new MyAsyncTask(false).execute(200);
                fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        rippleBackground.stopRippleAnimation();
                    } else {
                        rippleBackground.pauseRippleAnimation();
                    }
                } else {
                    rippleBackground.stopRippleAnimation();
                }
                Iv_Record.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                isOn = false;
                FB_MIC_RECORD.setEnabled(true);
                FB_Normal_Record.setEnabled(true);
                FB_Frequency.setEnabled(true);
            }
        }
    }
};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help replays the tour, rate opens the store listing, more opens the developer's store
        // page, and share sends a text link; any other item goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_help: {
                SET_TUTORIALS();
                return true;
            }
            case R.id.action_rate: {
                String packageName_for_rate = fragmentActivity.getPackageName();
                Log.e("package:", packageName_for_rate);
                Intent intent = null;
                // The market: scheme needs a store app. Without one, startActivity throws
                // ActivityNotFoundException and the web page of the same listing opens instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName_for_rate));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName_for_rate));
                    startActivity(intent);
                }
                return true;
            }
            case R.id.action_more: {
                try {
                    // Opens the developer's store page in whatever app handles web links.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                    startActivity(intent);
                }
                return true;
            }

            case R.id.action_share: {
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                // The shared text names the app and ends with a store link built from this app's
                // package name.
                share_intent.putExtra(Intent.EXTRA_TEXT, "Download this amazing App " + getResources().getString(R.string.app_name) + " from the following link  https://play.google.com/store/apps/details?id=" + fragmentActivity.getPackageName());
                share_intent.setType("text/plain");
                startActivity(share_intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the source, then the output format, then the encoder, as MediaRecorder requires, along
     * with the rate and file before prepare(). prepare must succeed before start, and failures
     * from either are only printed.
     */
    private void startRecording() throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(output_formats[currentFormat]);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setAudioSamplingRate(Constants.HZ_44100);
        // An IOException from getFilename leaves the recorder unprepared and leaves this method
        // before prepare.
        mediaRecorder.setOutputFile(getFilename());
        mediaRecorder.setOnErrorListener(errorListener);
        mediaRecorder.setOnInfoListener(infoListener);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * createTempFile puts a random part between "voice_" and ".wav", so each call yields a new
     * empty file. It throws IOException if the Downloads folder under the app's name does not
     * exist or cannot be written.
     */
    private String getFilename() throws IOException {

        File file = File.createTempFile("voice_", ".wav", new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Downloads"));
        return file.toString();
    }

    /**
     * Both listeners only log the what and extra codes they receive.
     */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.e("Warning: ", what + ", " + extra);
        }
    };
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.e("Error: ", what + ", " + extra);
        }
    };

    /**
     * Each call builds a fresh microphone source with 16-bit PCM, mono, at the rate stored at that
     * moment, so a quality change applies to the next recorder built.
     */
    private PullableSource mic() {
        Log.e("FREQUENCY_VALUE", String.valueOf(MyPreference.getInstance(getActivity()).getFrequency()));
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, MyPreference.getInstance(getActivity()).getFrequency()
                )
        );
    }

    /**
     * Runs when the enable request is launched, not when it returns. It calls the superclass first
     * and then only logs the request.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        switch (requestCode) {


            case BT_CONNECT_REQ: {
                Log.e("RESULT", intent + " " + requestCode);
                break;
            }


        }
    }

    /**
     * The null check makes a repeat call do nothing. stop, reset and release free the native
     * recorder, so the field must get a new instance before it is used again.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.stop();      // stop recording
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }

    /**
     * Scales the mic icon by 1 plus the peak over 10 ms; a peak of 0.25 enlarges it to 1.25 times.
     */
    private void animateVoice(final float maxPeak) {
        Iv_Record.animate().scaleX(1 + maxPeak).scaleY(1 + maxPeak).setDuration(10).start();
    }

    /**
     * Builds a WAV recorder that pulls from mic() through PullTransport.Default into a new file
     * from file(). The chunk listener is empty, so no per-chunk work happens here. If file()
     * throws, recorder keeps its old value.
     */
    private void setupRecorder() throws IOException {
        recorder = OmRecorder.wav(
                new PullTransport.Default(mic(), new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {

                    }
                }), file());

    }

    /**
     * Same as setupRecorder, but through PullTransport.Noise with WriteAction.Default and a
     * silence listener that only logs silenceTime. The value 200 is passed to that transport as it
     * is.
     */
    private void setupNoiseRecorder() throws IOException {
        recorder = OmRecorder.wav(
                new PullTransport.Noise(mic(),
                        new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {
                            }
                        }, new WriteAction.Default(), new Recorder.OnSilenceListener() {
                    @Override
                    public void onSilence(long silenceTime) {
                        Log.e("silenceTime", String.valueOf(silenceTime));
                    }
                }, 200
                ), file()
        );
    }

    /**
     * Same folder and naming as getFilename. The folder must already exist or createTempFile
     * throws, which reaches the callers' catch blocks as an IOException.
     */
    @NonNull
    private File file() throws IOException {
        return File.createTempFile("voice_", ".wav", new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Downloads"));
    }

    /**
     * Reacts only to "active", and only when the stored value differs from mActive, so writing the
     * same value does nothing. With mActive false, a write of true starts MicrophoneService and
     * routes audio, and mActive then becomes true.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("active")) {
            boolean boolean_key_val = sharedPreferences.getBoolean("active", false);
            if (boolean_key_val != mActive) {
                if (boolean_key_val) {
                    Log.e("LOUD_VALUE 3", "" + boolean_key_val);
                    fragmentActivity.startService(new Intent(fragmentActivity, MicrophoneService.class));
                    // Routing runs after the service start request; stopping does no routing.
                    routeAudio();
                } else {
                    Log.e("LOUD_VALUE 4", "" + boolean_key_val);
                    fragmentActivity.stopService(new Intent(fragmentActivity, MicrophoneService.class));
                }
                // Updated after acting, so the next onClick write of !mActive is the opposite of
                // what just happened.
                mActive = boolean_key_val;
            }
        }
    }

    /**
     * Picks a route in priority order: a wired headset turns the speakerphone off, a Bluetooth
     * link waits 500 ms, and with neither the mode returns to MODE_NORMAL. The wait blocks the
     * calling thread.
     */
    public void routeAudio() {
        logBondedDevices();
        Log.e("12345", "Do Routing..........isBTConnected" + isBTConnected);
        // The wired flag wins even if Bluetooth is also connected.
        if (isWiredHeadsetOn) {
            MainActivity.audioManager.setSpeakerphoneOn(false);
            Log.e("12345", "Wired Headse:t" + isWiredHeadsetOn);
        } else if (isBTConnected) {
            Log.e("12345", "BT Status " + isBTConnected);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("12345", "Need to Route to Loudspeaker!");
            MainActivity.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * getBondedDevices lists paired devices whether or not they are connected; the log shows
     * names, bond states and addresses.
     */
    @TargetApi(18)
    private void logBondedDevices() {
        Set<BluetoothDevice> bDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Log.e("123456", "bDevices Size is :" + bDevices.size());
        // log only the first bonded device here
        for (BluetoothDevice bt : bDevices) {
            Log.e("123456", "BT device name :" + bt.getName() + "  state :" + bt.getBondState());
            break;
        }
        // The second pass logs every bonded device with its address; an empty set logs only the
        // size.
        if (bDevices.size() > 0) {
            for (BluetoothDevice bDevice : bDevices) {
                Log.e("1234567", "BT device name :" + bDevice.getName() + "  state :" + bDevice.getBondState() + " device Address :" + bDevice.getAddress());

            }
        }
    }

    /**
     * Non-static inner task that sleeps params[0] milliseconds. When start is true,
     * onPostExecute builds the recorder and starts it. When it is false, it stops the recorder
     * and clears it.
     */
    @SuppressLint("StaticFieldLeak")
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        /**
         * Fixed at construction: true starts a recorder, false stops one.
         */
        boolean start;

        MyAsyncTask(boolean start) {
            this.start = start;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params[0] is the sleep in milliseconds, and every caller in this class passes 200.
            // An interrupt only ends the sleep early.
            int sleepTime = params[0];
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // onPostExecute never reads the returned string.
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("PROCESS", "DONE");
            if (start) {
                if (!Skip_Silence) {
                    Log.e("SKIP SILENCE", "NORMAL_REC" + Skip_Silence);
                    try {
                        setupRecorder();
                        recorder.startRecording();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Alert_box("Couldn't start recording");
                    }

                } else {
                    try {
                        setupNoiseRecorder();
                        recorder.startRecording();
                        Log.e("SKIP SILENCE", "SET_NOISE" + Skip_Silence);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Alert_box("Couldn't start recording");
                    }

                }

            } else if (recorder != null) {
                // With no recorder, as after a loudspeaker-only run or after onStop has already
                // stopped it, a false task does nothing.
                try {
                    recorder.stopRecording();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder = null;
            }

        }
    }
}

/*
 * Exercises the mic button's loudspeaker mode against Robolectric's Bluetooth, audio and service
 * shadows. bluetoothOn switches the default adapter on, deviceEvent broadcasts an ACL connect or
 * disconnect to the app's receivers, and alertMessage reads and dismisses the latest dialog. Tests
 * therefore follow the order: adapter state, launch, device event, tap. Robolectric only records
 * started and stopped services, so the playback test builds MicrophoneService from the recorded
 * intent itself.
 */
package com.belnolix.phonemic_pro;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnolix.phonemic_pro.services.MicrophoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loudspeaker mode and the Bluetooth flows around it.
 */
public class LoudspeakerTest extends AppTestCase {

    @Test
    public void aTapPlaysTheMicOnTheSpeakerAndTheNextStopsIt() throws Exception {
        // 3000 samples alternating in sign, with magnitudes of 4000 and up, so none counts as
        // silence.
        short[] samples = MicFeed.sound(3000);
        MicFeed mic = new MicFeed(samples);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The listener runs on the thread that writes to the AudioTrack, so both the writes and
        // the final read lock the same stream.
        ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> {
            synchronized (played) {
                played.write(audioData, 0, audioData.length);
            }
        });
        bluetoothOn();
        launch(ALL);
        deviceEvent(app, BluetoothDevice.ACTION_ACL_CONNECTED);
        // The first child of the ripple container is the ring that shows while the loudspeaker
        // runs.
        View ring = ((ViewGroup) view(R.id.ripple_content)).getChildAt(0);
        assertEquals(View.INVISIBLE, ring.getVisibility());
        click(R.id.Iv_Record);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MicrophoneService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, ring.getVisibility());

        // startCommand(0, 1) passes no flags and start id 1. The service then reads the mic on its
        // own thread, so the test waits for the feed to be drained before destroying it.
        ServiceController<MicrophoneService> service = Robolectric.buildService(MicrophoneService.class, started)
                .create().startCommand(0, 1);
        mic.awaitDrained();
        service.destroy();
        // Each sample becomes two bytes, low byte first: 4000 is 0x0FA0, giving 0xA0 then 0x0F.
        byte[] expected = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            expected[2 * i] = (byte) samples[i];
            expected[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        synchronized (played) {
            assertArrayEquals(expected, played.toByteArray());
        }

        // A second tap stops the service instead of starting another.
        click(R.id.Iv_Record);
        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutBluetoothOrADeviceATapAlerts() {
        // The adapter is off here, so the first tap asks for Bluetooth to be turned on. Once it is
        // on but no device is connected, the tap asks for a device, and neither tap starts the
        // service.
        launch(ALL);
        click(R.id.Iv_Record);
        assertEquals("Turn on the bluetooth by clicking the bluetooth icon.", alertMessage());
        bluetoothOn();
        click(R.id.Iv_Record);
        assertEquals("Connect to any bluetooth device", alertMessage());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void leavingTheAppEndsTheLoudspeakerSoTheNextTapStartsItAndShowsIt() {
        bluetoothOn();
        launch(ALL);
        deviceEvent(app, BluetoothDevice.ACTION_ACL_CONNECTED);
        click(R.id.Iv_Record);
        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Pausing and stopping the activity stops the service. After restart the icon shows off,
        // so the next tap starts the service again instead of stopping it.
        controller.pause().stop();
        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.restart().resume();
        idle();
        assertEquals(R.drawable.ic_microphone, micIcon());
        click(R.id.Iv_Record);
        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_microphone_on, micIcon());
    }

    @Test
    public void onAPhoneWithoutBluetoothTheScreenOpensAndATapAlerts() {
        // Unsupported Bluetooth leaves no default adapter; the screen must still open and treat
        // this like an adapter that is off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        launch(ALL);
        click(R.id.Iv_Record);
        assertEquals("Turn on the bluetooth by clicking the bluetooth icon.", alertMessage());
    }

    @Test
    public void aDisconnectEndsTheLoudspeaker() {
        bluetoothOn();
        launch(ALL);
        deviceEvent(app, BluetoothDevice.ACTION_ACL_CONNECTED);
        click(R.id.Iv_Record);
        // The disconnect stops the service and forgets the device, so the next tap asks for a
        // device to be connected.
        deviceEvent(app, BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.id.Iv_Record);
        assertEquals("Connect to any bluetooth device", alertMessage());
    }

    @Test
    public void theBluetoothButtonTurnsItOffOrAsksToTurnItOn() {
        bluetoothOn();
        launch(ALL);
        // While the adapter is on, the button disables it directly; while it is off, the button
        // asks the user through ACTION_REQUEST_ENABLE.
        click(R.id.FB_Bluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(R.id.FB_Bluetooth);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static void deviceEvent(Context context, String action) {
        // The extra carries a shadow-made device for receivers that read EXTRA_DEVICE; idle() lets
        // the broadcast reach them.
        context.sendBroadcast(new Intent(action)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        idle();
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog is not showing. Dismissing it here means the next
        // alert becomes the latest.
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.Tv_message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}

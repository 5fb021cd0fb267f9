/*
 * Follows a recording from the mic button to the WAV file left in the Downloads folder, with
 * MicFeed supplying the microphone's samples. tapTheMicUntilDrained starts a recording, waits
 * until every sample has been read and stops it. onlyRecording then requires exactly one
 * voice_*.wav file and checks the mono 16-bit little-endian header common to all tests, leaving
 * each test to check the rate at offset 24, the data size at 40 and the samples from 44.
 */
package com.belnolix.phonemic_pro;

import android.Manifest;
import android.content.Intent;

import com.belnolix.phonemic_pro.services.MicrophoneService;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record, Skip Silence and Mic+Record, from the mic screen down to the WAV file.
 */
public class RecordTest extends AppTestCase {

    @Test
    public void recordWritesTheMicToAWavAtTheChosenQuality() throws Exception {
        // 6615 samples is 0.3 s at the Good rate of 22050 Hz, so the data is 13230 bytes and the
        // file 13274.
        short[] samples = MicFeed.sound(2205 * 3);
        MicFeed mic = new MicFeed(samples);
        launch(ALL);
        click(R.id.FB_Frequency);
        click(R.id.Linear_layout_Good_quality);
        // Turns the recording mode on, so the mic button records to a file.
        click(R.id.FB_Record_ON_OFF);
        tapTheMicUntilDrained(mic);

        ByteBuffer wav = onlyRecording();
        assertEquals(22050, wav.getInt(24));
        assertEquals(samples.length * 2, wav.getInt(40));
        assertEquals(samples.length * 2 + 44, wav.limit());
        for (int i = 0; i < samples.length; i++) {
            assertEquals(samples[i], wav.getShort(44 + 2 * i));
        }
    }

    @Test
    public void skipSilenceLeavesOutTheSilenceAndReportsItsLength() throws Exception {
        // Sound, a tenth of a second of silence, sound, half a second of silence, sound.
        short[] loud = MicFeed.sound(4410);
        // Layout in samples: 4410 sound, 4410 zeros, 4410 sound, 22050 zeros, 4410 sound, 39690 in
        // all. At 44100 Hz, 4410 samples is 100 ms and 22050 is 500 ms.
        short[] samples = new short[4410 * 3 + 4410 + 22050];
        System.arraycopy(loud, 0, samples, 0, 4410);
        System.arraycopy(loud, 0, samples, 4410 * 2, 4410);
        System.arraycopy(loud, 0, samples, 4410 * 3 + 22050, 4410);
        MicFeed mic = new MicFeed(samples);
        launch(ALL);
        click(R.id.FB_Record_ON_OFF);
        click(R.id.FB_Skip_Silence);
        tapTheMicUntilDrained(mic);

        ByteBuffer wav = onlyRecording();
        assertEquals(44100, wav.getInt(24));
        // Only the three sounds are kept: 3 x 4410 samples of 2 bytes each.
        assertEquals(3 * 4410 * 2, wav.getInt(40));
        for (int chunk = 0; chunk < 3; chunk++) {
            // Sample 1 of each kept stretch equals loud[1], so each stretch starts exactly where
            // its sound begins.
            assertEquals(loud[1], wav.getShort(44 + chunk * 4410 * 2 + 2));
        }
        // There is a single log entry, for the 500 ms gap; the 100 ms gap is dropped from the file
        // without being reported.
        assertEquals(1, ShadowLog.getLogsForTag("silenceTime").size());
        assertEquals("500", ShadowLog.getLogsForTag("silenceTime").get(0).msg);
    }

    @Test
    public void micPlusRecordPlaysAndRecordsUntilTheNextTap() throws Exception {
        short[] samples = MicFeed.sound(4410 * 2);
        MicFeed mic = new MicFeed(samples);
        LoudspeakerTest.bluetoothOn();
        launch(ALL);
        LoudspeakerTest.deviceEvent(app, android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        // Mic plus record both plays through the service and writes the file until the next tap.
        click(R.id.FB_MIC_RECORD);
        tapTheMicUntilDrained(mic);

        assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The second tap stops the service as well as finishing the file.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(MicrophoneService.class.getName(), stopped.getComponent().getClassName());
        ByteBuffer wav = onlyRecording();
        assertEquals(samples.length * 2, wav.getInt(40));
        // The file ends with the mic's last sample, so nothing is cut off at stop.
        assertEquals(samples[samples.length - 1], wav.getShort(wav.limit() - 2));
    }

    @Test
    public void aDisconnectFinishesTheMicPlusRecordFile() throws Exception {
        short[] samples = MicFeed.sound(4410);
        MicFeed mic = new MicFeed(samples);
        LoudspeakerTest.bluetoothOn();
        launch(ALL);
        LoudspeakerTest.deviceEvent(app, android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        click(R.id.FB_MIC_RECORD);
        // There is no second tap: the disconnect alone must stop recording and complete the
        // header.
        click(R.id.Iv_Record);
        mic.awaitDrained();
        LoudspeakerTest.deviceEvent(app, android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(samples.length * 2, onlyRecording().getInt(40));
    }

    @Test
    public void aRecordingWhoseFileCannotBeMadeLeavesTheMicOffAndSaysSo() {
        launch(ALL);
        // The launch made the folder empty; deleting it leaves nowhere to create the file.
        assertTrue(downloads().delete());
        click(R.id.FB_Record_ON_OFF);
        click(R.id.Iv_Record);
        assertEquals("Couldn't start recording", LoudspeakerTest.alertMessage());
        // The failure leaves the button off and the record switch still usable.
        assertEquals(R.drawable.ic_microphone, micIcon());
        assertTrue(view(R.id.FB_Record_ON_OFF).isEnabled());
    }

    @Test
    public void withoutThePermissionATapOnlyAsksForIt() {
        // Storage is granted but the microphone is not: the folder exists but must stay empty
        // after the tap.
        launch(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.FB_Record_ON_OFF);
        click(R.id.Iv_Record);
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        assertEquals(0, downloads().list().length);
    }

    private void tapTheMicUntilDrained(MicFeed mic) throws InterruptedException {
        click(R.id.Iv_Record);
        mic.awaitDrained();
        click(R.id.Iv_Record);
    }

    private static ByteBuffer onlyRecording() throws Exception {
        File[] files = downloads().listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("voice_.*\\.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size at offset 4 counts everything after the first 8 bytes; offset 22 is the
        // channel count and offset 34 the bits per sample.
        assertEquals("RIFF", new String(wav.array(), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.limit() - 8, wav.getInt(4));
        assertEquals(1, wav.getShort(22));
        assertEquals(16, wav.getShort(34));
        return wav;
    }
}

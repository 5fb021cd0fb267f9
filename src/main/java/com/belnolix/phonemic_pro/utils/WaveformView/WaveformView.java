/*
 * Renders a sample array as a waveform of vertical lines, one line per pixel column, plus an
 * optional red marker line. setSamples and setMarkerPosition store a value and request a redraw
 * through postInvalidate, so they may be called off the UI thread. onDraw reads these fields and
 * scales both the columns and the marker by getAudioLength. setChannels only stores the count,
 * which takes effect on the next draw.
 */
package com.belnolix.phonemic_pro.utils.WaveformView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belnolix.phonemic_pro.R;

/**
 * Draws 16-bit samples as a waveform, one line a column, and a marker at a sample position.
 */
public class WaveformView extends View {

    private final Paint wavePaint = new Paint();
    private final Paint markerPaint = new Paint();
    private short[] samples;
    /**
     * Samples are read as interleaved frames of this many channels; it must be at least 1 because
     * getAudioLength divides by it.
     */
    private int channels = 1;
    /**
     * Negative means no marker is drawn.
     */
    private int markerPosition = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(3f);
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
        postInvalidate();
    }

    /**
     * In samples of one channel, the unit of getAudioLength().
     */
    public void setMarkerPosition(int markerPosition) {
        this.markerPosition = markerPosition;
        postInvalidate();
    }

    /**
     * The number of samples of one channel.
     */
    public int getAudioLength() {
        // Trailing samples that don't fill a frame are dropped: 7 samples in 2 channels give 3.
        return samples == null ? 0 : samples.length / channels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = getAudioLength();
        int width = getWidth();
        if (length == 0 || width == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            // The loudest sample of the first channel in this column's stretch.
            int from = (int) ((long) x * length / width);
            // Example: 1000 samples over 400 columns gives column 0 samples 0 to 1 and column 1
            // samples 2 to 4. With fewer samples than columns, the max keeps each stretch at least
            // one sample wide. The long casts keep x times length from overflowing int.
            int to = Math.max(from + 1, (int) ((long) (x + 1) * length / width));
            int peak = 0;
            for (int i = from; i < to; i++) {
                peak = Math.max(peak, Math.abs(samples[i * channels]));
            }
            // A peak of 32768 (the abs of -32768) reaches the full half height; silence draws a
            // zero-length line.
            float half = middle * peak / 32768f;
            canvas.drawLine(x, middle - half, x, middle + half, wavePaint);
        }
        if (markerPosition >= 0) {
            // A position equal to the length lands on the right edge.
            float markerX = (float) markerPosition * width / length;
            canvas.drawLine(markerX, 0, markerX, getHeight(), markerPaint);
        }
    }
}

package com.pelbelor.fep.aphone.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a PCM file (16 kHz, mono, 16 bit) for at most as long as the text takes to say;
 * the listener hears when a recording ends by itself or by stopRecording, not by cancelRecording.
 */
public class RecordManager {

    public interface RecordListener {
        void onRecordFinish();
    }

    private static final int SAMPLE_RATE = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordListener listener;
    private Thread thread;
    private volatile boolean running;
    private volatile int volume;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopRecording();
        }
    };

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /** The longest recording of a text: 2 s plus 600 ms a word. */
    static long maxMillis(String text) {
        int words = text == null || text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
        return 2000 + 600L * words;
    }

    public void startRecording(String dir, String fileName, String text) {
        cancelRecording();
        new File(dir).mkdirs();
        final File file = new File(dir, fileName);
        final long maxMillis = maxMillis(text);
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(file, maxMillis * SAMPLE_RATE / 1000 * 2);
            }
        }, "record");
        thread.start();
        handler.postDelayed(timeout, maxMillis);
    }

    private void record(File file, long maxBytes) {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        byte[] buf = new byte[SAMPLE_RATE / 10 * 2];
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, buf.length * 2));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            recorder.startRecording();
            long written = 0;
            while (running && written < maxBytes) {
                int n = recorder.read(buf, 0, buf.length);
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                written += n;
                volume = level(buf, n);
            }
            recorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            volume = 0;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 0..100 from the loudness of the samples: silence (-50 dBFS) 0, -15 dBFS and over 100. */
    private static int level(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        if (rms < 1) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, (20 * Math.log10(rms / 32768) + 50) / 35 * 100));
    }

    /** Ends the recording now; the listener hears of it once the file is complete. */
    public void stopRecording() {
        if (end() && listener != null) {
            listener.onRecordFinish();
        }
    }

    /** Ends the recording now; nobody hears of it. */
    public void cancelRecording() {
        end();
    }

    private boolean end() {
        handler.removeCallbacks(timeout);
        Thread recording = thread;
        if (recording == null) {
            return false;
        }
        thread = null;
        running = false;
        try {
            recording.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean isRecording() {
        return thread != null;
    }

    /** The loudness of the last samples, 0..100. */
    public int getVolume() {
        return volume;
    }

    public void release() {
        cancelRecording();
        listener = null;
    }
}

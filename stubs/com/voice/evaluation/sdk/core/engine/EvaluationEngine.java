// Stand-in for the speech scoring SDK (not served): records from the microphone (or reads the recorded file that a
// task names), reports the volume from the samples and scores each word of the task's text from the loudness of its
// share of the samples, in the PCResult shape; silence scores 0. Callbacks arrive on the main thread.
package com.voice.evaluation.sdk.core.engine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EvaluationEngine {

    public interface EvaluationListener {
        void onEvaluationStart(EvaluationEngine engine, int sampleRate);

        void onEvaluationData(EvaluationEngine engine, byte[] data, int offset, int length);

        /** The volume (0..100) of the samples just taken. */
        void onEvaluationEnd(EvaluationEngine engine, int volume);

        void onEvaluationError(EvaluationEngine engine, EvaluationFailure failure, EvaluationError error);

        void onEvaluationResult(EvaluationEngine engine, String json, boolean success, String audioPath,
                EvaluationResult result);
    }

    public static class EvaluationError {
        public final String message;

        EvaluationError(String message) {
            this.message = message;
        }
    }

    public static class EvaluationResult {
        public final double score;

        EvaluationResult(double score) {
            this.score = score;
        }
    }

    public static final int SAMPLE_RATE = 16000;
    private static final int CHUNK = SAMPLE_RATE / 10 * 2;

    private final Context context;
    private final EvaluationTask task;
    private final EvaluationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    EvaluationEngine(Context context, EvaluationTask task, EvaluationListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.task = task;
        this.listener = listener;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                evaluate();
            }
        }, "evaluation").start();
    }

    /** Ends the recording; the result follows. */
    public void stop() {
        stopped = true;
    }

    /** The longest recording for a text, in ms: 2 s plus 600 ms a word. */
    public static long maxMillis(String text) {
        return 2000 + 600L * words(text).size();
    }

    private void evaluate() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEvaluationStart(EvaluationEngine.this, SAMPLE_RATE);
            }
        });
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            if (task.getAudioPath() != null) {
                read(pcm);
            } else {
                record(pcm);
            }
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        final byte[] bytes = pcm.toByteArray();
        if (bytes.length < 2) {
            fail("no audio");
            return;
        }
        final byte[] wav = wav(bytes);
        final File file = new File(context.getCacheDir(), "evaluation/" + System.currentTimeMillis() + ".wav");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(wav);
            out.close();
        } catch (IOException e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        final JsonObject result = score(bytes);
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < wav.length; i += CHUNK) {
                    listener.onEvaluationData(EvaluationEngine.this, wav, i, Math.min(CHUNK, wav.length - i));
                }
                listener.onEvaluationEnd(EvaluationEngine.this, 0);
                double score = result.getAsJsonArray("lines").get(0).getAsJsonObject().get("score").getAsDouble();
                listener.onEvaluationResult(EvaluationEngine.this, result.toString(), true, file.getAbsolutePath(),
                        new EvaluationResult(score));
            }
        });
    }

    private void read(ByteArrayOutputStream pcm) throws IOException {
        InputStream in = new FileInputStream(task.getAudioPath());
        try {
            byte[] head = new byte[44];
            int n = in.read(head);
            if (n > 0 && !(n == 44 && new String(head, 0, 4, "US-ASCII").equals("RIFF"))) {
                pcm.write(head, 0, n);
            }
            byte[] buf = new byte[CHUNK];
            while ((n = in.read(buf)) > 0) {
                pcm.write(buf, 0, n);
                volume(buf, n);
            }
        } finally {
            in.close();
        }
    }

    private void record(ByteArrayOutputStream pcm) {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 2));
        long max = maxMillis(task.getText()) * SAMPLE_RATE / 1000 * 2;
        try {
            recorder.startRecording();
            byte[] buf = new byte[CHUNK];
            while (!stopped && pcm.size() < max) {
                int n = recorder.read(buf, 0, buf.length);
                if (n <= 0) {
                    break;
                }
                pcm.write(buf, 0, n);
                volume(buf, n);
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
    }

    private void volume(byte[] buf, int length) {
        final int volume = (int) Math.round(loudness(buf, 0, length / 2));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEvaluationEnd(EvaluationEngine.this, volume);
            }
        });
    }

    private void fail(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEvaluationError(EvaluationEngine.this, new EvaluationFailure(message),
                        new EvaluationError(message));
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    /** 0 at or under -50 dBFS (silence), 100 at -15 dBFS and over. */
    static double loudness(byte[] pcm, int fromSample, int toSample) {
        if (toSample <= fromSample) {
            return 0;
        }
        double sum = 0;
        for (int i = fromSample; i < toSample; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / (toSample - fromSample));
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768);
        return Math.max(0, Math.min(100, (db + 50) / 35 * 100));
    }

    private JsonObject score(byte[] pcm) {
        List<String> words = words(task.getText());
        int samples = pcm.length / 2;
        JsonArray items = new JsonArray();
        double total = 0;
        int count = Math.max(1, words.size());
        for (int i = 0; i < words.size(); i++) {
            int from = samples * i / count;
            int to = samples * (i + 1) / count;
            double score = Math.round(loudness(pcm, from, to));
            total += score;
            JsonObject word = new JsonObject();
            word.addProperty("text", words.get(i));
            word.addProperty("type", 2);
            word.addProperty("score", score);
            word.addProperty("begin", (double) from / SAMPLE_RATE);
            word.addProperty("end", (double) to / SAMPLE_RATE);
            items.add(word);
        }
        JsonObject line = new JsonObject();
        line.addProperty("score", words.isEmpty() ? Math.round(loudness(pcm, 0, samples)) : total / count);
        line.add("words", items);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject result = new JsonObject();
        result.add("lines", lines);
        return result;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        if (text == null) {
            return words;
        }
        for (String token : text.trim().split("\\s+")) {
            String word = token.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}~']+$", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static byte[] wav(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(pcm.length + 44);
        int byteRate = SAMPLE_RATE * 2;
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        int32(out, 36 + pcm.length);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, SAMPLE_RATE);
        int32(out, byteRate);
        int16(out, 2);
        int16(out, 16);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        int32(out, pcm.length);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xffff);
        int16(out, v >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}

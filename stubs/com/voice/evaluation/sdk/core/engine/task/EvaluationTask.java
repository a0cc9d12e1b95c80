// Stand-in for the speech scoring SDK (not served): what to score, the text and, if already recorded, the PCM file.
package com.voice.evaluation.sdk.core.engine.task;

public class EvaluationTask {

    private final String text;
    private final String audioPath;

    /** Records from the microphone. */
    public EvaluationTask(String text) {
        this(text, null);
    }

    /** Scores a recorded file: 16 kHz mono 16-bit PCM, or a WAV file of it. */
    public EvaluationTask(String text, String audioPath) {
        this.text = text;
        this.audioPath = audioPath;
    }

    public String getText() {
        return text;
    }

    public String getAudioPath() {
        return audioPath;
    }
}

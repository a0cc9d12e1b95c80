// Stand-in for the speech scoring SDK (not served): why an evaluation failed.
package com.voice.evaluation.sdk.core.engine;

public class EvaluationFailure {

    public static class Reason {
        public final String message;

        public Reason(String message) {
            this.message = message;
        }
    }

    public final Reason reason;

    public EvaluationFailure(String message) {
        reason = new Reason(message);
    }
}

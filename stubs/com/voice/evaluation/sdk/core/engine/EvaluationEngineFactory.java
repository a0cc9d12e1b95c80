// Stand-in for the speech scoring SDK (not served): creates an engine for a task and starts it.
package com.voice.evaluation.sdk.core.engine;

import android.content.Context;

import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;

public class EvaluationEngineFactory {

    public static EvaluationEngine create(Context context, EvaluationTask task,
            EvaluationEngine.EvaluationListener listener) {
        EvaluationEngine engine = new EvaluationEngine(context, task, listener);
        engine.start();
        return engine;
    }
}

/*
 * Opens the exercise screen for a paper's questions, first fetching the pupil's answers when the
 * caller passes none. A non-null list, even an empty one, skips the request. Otherwise the answers
 * come from an asynchronous request made through the activity, and open() runs in its callback.
 * open() uses the answers only to mark the homework as finished or not.
 */
package com.pelbelor.fep.aphone.util.exercise;

import android.os.Bundle;

import com.pelbelor.fep.aphone.activity.AppActivity;
import com.pelbelor.fep.aphone.activity.study.DoExercisesActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;

import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * Opens a homework's exercises: with the pupil's earlier answers (fetched when not given) the exercise page shows
 * the result, else the questions to answer.
 */
public class ExerciseLauncher {

    private static final int ANSWERS_OF_EXERCISES = 1;

    public static void launch(final AppActivity activity, final PaperEntity paper, final String[] questionGuids,
                              List<QUserAnswerEntity> answers) {
        // Only null triggers the fetch; an empty list opens straight away as unfinished.
        if (answers != null) {
            open(activity, paper, questionGuids, answers);
            return;
        }
        activity.executeRequest(RequestFactory.create(542, paper.business_id, ANSWERS_OF_EXERCISES),
                new RequestManager.RequestListener() {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
                        // A failed result or a transport error shows a toast and leaves the screen
                        // unopened; a cancelled request does nothing.
                        if (!result.isSuccess()) {
                            activity.showToast(result.getMessage());
                            return;
                        }
                        open(activity, paper, questionGuids, (List<QUserAnswerEntity>) result.getData());
                    }

                    @Override
                    public void onRequestError(Request request, String error, Exception exception) {
                        activity.showToast(error);
                    }

                    @Override
                    public void onRequestCancelled(Request request) {
                    }
                });
    }

    private static void open(AppActivity activity, PaperEntity paper, String[] questionGuids, List<QUserAnswerEntity> answers) {
        HomeworkEntity homework = new HomeworkEntity();
        homework.home_work_id = paper.business_id;
        homework.exercises_ids = questionGuids;
        homework.exercises_score = paper.score;
        // One or more answers give 1 and an empty or null list gives 0; the answers themselves are
        // not put into the homework.
        homework.if_exercises_finished = answers == null || answers.isEmpty() ? 0 : 1;
        DoExercisesActivity.startExercises(activity, homework);
    }
}

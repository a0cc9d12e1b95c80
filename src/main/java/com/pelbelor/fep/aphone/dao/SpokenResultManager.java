package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;

/**
 * The pupil's timed-test results of each lesson, with the result of each sentence.
 */
public class SpokenResultManager {

    private static final SpokenResultManager INSTANCE = new SpokenResultManager();

    public static SpokenResultManager getInstance() {
        return INSTANCE;
    }

    public SpokenResultEntity getResult(int lessonId, long uid) {
        AppDatabase db = AppDatabase.getInstance();
        SpokenResultEntity result = db.findFirst(SpokenResultEntity.class, "lesson_id=? AND uid=?", lessonId, uid);
        if (result != null) {
            result.em_sentence_results = db.findAll(SpokenEmSentenceEntity.class, "lesson_id=? AND uid=?", lessonId, uid);
        }
        return result;
    }

    /** Stores the result in place of the lesson's earlier one, its sentence results in place of theirs. */
    public void save(SpokenResultEntity result) {
        AppDatabase db = AppDatabase.getInstance();
        db.delete(SpokenResultEntity.class, "lesson_id=? AND uid=? AND _id<>?", result.lesson_id, result.uid, result._id);
        db.save(result);
        db.delete(SpokenEmSentenceEntity.class, "lesson_id=? AND uid=?", result.lesson_id, result.uid);
        if (result.em_sentence_results != null) {
            for (SpokenEmSentenceEntity sentence : result.em_sentence_results) {
                sentence._id = 0;
                db.save(sentence);
            }
        }
    }
}

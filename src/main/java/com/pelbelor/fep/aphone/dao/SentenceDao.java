package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.util.ArrayList;

/**
 * The sentences of the spoken lessons, with the pupil's last recording and score of each.
 */
public class SentenceDao {

    private static final SentenceDao INSTANCE = new SentenceDao();

    public static SentenceDao getInstance() {
        return INSTANCE;
    }

    public ArrayList<SpokenSentenceEntity> getSentences(int lessonId, long uid) {
        return AppDatabase.getInstance().findAll(SpokenSentenceEntity.class, "lesson_id=? AND uid=?", lessonId, uid);
    }

    public void save(SpokenSentenceEntity sentence) {
        AppDatabase.getInstance().save(sentence);
    }
}

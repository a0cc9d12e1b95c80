package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.util.ArrayList;

/**
 * The stored lessons as a whole.
 */
public class LessonDao {

    private static final LessonDao INSTANCE = new LessonDao();

    public static LessonDao getInstance() {
        return INSTANCE;
    }

    /** Forgets the stored lessons and their sentences; they load again from the server. */
    public void deleteAll() {
        AppDatabase.getInstance().delete(SpokenLessonEntity.class, null);
        AppDatabase.getInstance().delete(SpokenSentenceEntity.class, null);
    }

    /** The stored sentences of a scene, in the order they were stored. */
    public ArrayList<SpokenSceneSentenceEntity> getSentences(int sceneId, long uid) {
        return AppDatabase.getInstance().findAll(SpokenSceneSentenceEntity.class, "scene_id=? AND uid=?", sceneId, uid);
    }

    public void saveSentence(SpokenSceneSentenceEntity sentence) {
        AppDatabase.getInstance().save(sentence);
    }
}

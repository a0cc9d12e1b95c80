package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SceneEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;

/**
 * The pupil's dialogue-test results of each scene, with the result of each sentence.
 */
public class SceneResultManager {

    private static final SceneResultManager INSTANCE = new SceneResultManager();

    public static SceneResultManager getInstance() {
        return INSTANCE;
    }

    public SceneResultEntity getResult(int sceneId, long uid) {
        AppDatabase db = AppDatabase.getInstance();
        SceneResultEntity result = db.findFirst(SceneResultEntity.class, "scene_id=? AND uid=?", sceneId, uid);
        if (result != null) {
            result.em_sentence_results = db.findAll(SceneEmSentenceEntity.class, "scene_id=? AND uid=?", sceneId, uid);
        }
        return result;
    }

    /** Stores the result in place of the scene's earlier one, its sentence results in place of theirs. */
    public void save(SceneResultEntity result) {
        AppDatabase db = AppDatabase.getInstance();
        db.delete(SceneResultEntity.class, "scene_id=? AND uid=? AND _id<>?", result.scene_id, result.uid, result._id);
        db.save(result);
        db.delete(SceneEmSentenceEntity.class, "scene_id=? AND uid=?", result.scene_id, result.uid);
        if (result.em_sentence_results != null) {
            for (SceneEmSentenceEntity sentence : result.em_sentence_results) {
                sentence._id = 0;
                db.save(sentence);
            }
        }
    }
}

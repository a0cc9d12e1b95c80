package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;

/**
 * The stored scenes of each pupil, with the stars earned.
 */
public class SpokenSceneManager {

    private static final SpokenSceneManager INSTANCE = new SpokenSceneManager();

    public static SpokenSceneManager getInstance() {
        return INSTANCE;
    }

    public SpokenSceneEntity getScene(int sceneId, long uid) {
        return AppDatabase.getInstance().findFirst(SpokenSceneEntity.class, "scene_id=? AND uid=?", sceneId, uid);
    }

    /** Stores the scene in place of the stored one of the same scene and pupil. */
    public void update(SpokenSceneEntity scene) {
        SpokenSceneEntity stored = getScene(scene.scene_id, scene.uid);
        if (stored != null) {
            scene._id = stored._id;
        }
        AppDatabase.getInstance().save(scene);
    }
}

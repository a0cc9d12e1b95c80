package com.pelbelor.fep.aphone;

import android.content.Context;

import com.pelbelor.fep.aphone.entity.UserEntity;

/**
 * The app's state: the signed-in pupil and the application context. (Android's ContextWrapper has hidden
 * getUser()/getUserId() methods, so the manifest's Application is OwnApplicationLike, which fills this in.)
 */
public class OwnApplication {

    private static Context context;
    private static UserEntity user = new UserEntity();

    static void init(Context applicationContext) {
        context = applicationContext;
        user = new UserEntity();
    }

    public static Context getContext() {
        return context;
    }

    /** The signed-in pupil; an empty one until the pupil is loaded. */
    public static UserEntity getUser() {
        return user;
    }

    public static void setUser(UserEntity entity) {
        user = entity == null ? new UserEntity() : entity;
    }

    public static long getUserId() {
        return user.user_id;
    }
}

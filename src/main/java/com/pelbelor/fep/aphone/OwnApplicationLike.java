package com.pelbelor.fep.aphone;

import android.app.Application;
import android.content.Context;

import com.pelbelor.fep.aphone.broadcast.MyJpushReceiver;
import com.pelbelor.fep.aphone.entity.UserEntity;

/**
 * The manifest's application; signs the pupil in and out over the user that OwnApplication holds.
 */
public class OwnApplicationLike extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OwnApplication.init(this);
    }

    public static UserEntity getUserInfo() {
        return OwnApplication.getUser();
    }

    public static void loginUser(UserEntity user) {
        OwnApplication.setUser(user);
    }

    /** Forgets the pupil and clears the push alias. */
    public static void loginOut(Context context) {
        OwnApplication.setUser(null);
        MyJpushReceiver.refreshAlias();
    }
}

package com.pelbelor.fep.aphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;

import org.robolectric.Robolectric;

/**
 * Opens a screen the way the pupil does: the launcher loads the pupil from the server, then its button is tapped.
 */
public class MeLaunch {

    public static <T extends Activity> T open(int buttonId, Class<T> screen) {
        return Robolectric.buildActivity(screen, tap(buttonId)).setup().get();
    }

    public static Intent tap(int buttonId) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> OwnApplication.getUserId() == 10001);
        welcome.findViewById(buttonId).performClick();
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The started activity that the given one opened next, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("did not open " + screen.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}

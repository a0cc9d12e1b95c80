/*
 * Adds a full-size text overlay to the given root, once per guide, keyed by a preference flag;
 * tapping the overlay removes it. Each public method pairs its own key with its own text, so the
 * guides are tracked separately.
 */
package com.pelbelor.fep.aphone.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zhl.common.utils.PrefUtils;

/**
 * Shows a screen's guide over it the first time the screen opens; a tap takes it away.
 */
public class GuideHelper {

    public static void showSpeakingPracticeGuide(Activity activity, ViewGroup root) {
        show(activity, root, "guide_speaking_practice", "点击句子听原音\n点击话筒开始录音，再点一下结束\n点击左边的圆圈听自己的录音");
    }

    public static void show(Activity activity, ViewGroup root) {
        show(activity, root, "guide_recite_book", "点击“背诵课文”开始背诵\n倒计时后点击话筒录下每一句，再点一下结束");
    }

    private static void show(Activity activity, final ViewGroup root, String key, String text) {
        if (PrefUtils.getBoolean(activity, key, false)) {
            return;
        }
        // The flag is written before the overlay is added, so the guide counts as shown even if
        // the screen closes before it is tapped.
        PrefUtils.putBoolean(activity, key, true);
        final TextView guide = new TextView(activity);
        guide.setText(text);
        guide.setTextColor(Color.WHITE);
        guide.setTextSize(18);
        guide.setGravity(Gravity.CENTER);
        guide.setBackgroundColor(0xCC000000);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(guide);
            }
        });
        // Added as the root's last child with the root's full size.
        root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

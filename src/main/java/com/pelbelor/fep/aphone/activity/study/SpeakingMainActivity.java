/*
 * Hosts the two spoken-practice tabs, lessons and scenes, swapping one fragment into the container
 * per tab. Both fragments are created once in initViews and reused on every switch, and each
 * switch refreshes both. A RefreshEvent from the event bus only sets a flag; the refresh of both
 * fragments waits for the next onResume, so events arriving while the screen is hidden cause one
 * refresh on return.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.event.RefreshEvent;
import com.pelbelor.fep.aphone.fragment.study.LessonFragment;
import com.pelbelor.fep.aphone.fragment.study.SceneFragment;
import com.pelbelor.fep.aphone.helper.ActivityHelper;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;

import de.greenrobot.event.EventBus;

public class SpeakingMainActivity extends BaseActivity {
    @ViewInject(R.id.ll_ft_container)
    private LinearLayout fragmentContainer;
    @ViewInject(R.id.tv_lesson)
    private TextView lessonTab;
    @ViewInject(R.id.tv_scene)
    private TextView sceneTab;
    @ViewInject(R.id.ib_back)
    private TextView backButton;
    @ViewInject(R.id.rl_loading)
    private RequestLoadingView loadingView;
        /**
         * Set by onEventMainThread and cleared in onResume, both on the main thread.
         */
        private boolean needsRefresh = false;

    private LessonFragment lessonFragment;
    private SceneFragment sceneFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_main_activity);
        // Matched by the unregister call on the same object in onDestroy.
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        initViews();
        loadData();
        ActivityHelper.onActivityCreated(this);
    }

    @Override
    public void initViews() {
        lessonFragment = LessonFragment.newInstance();
        sceneFragment = SceneFragment.newInstance();
        backButton.setOnClickListener(this);
        // The lesson tab starts selected, so the first fragment shown is lessonFragment. The click
        // handlers compare against these selection states.
        lessonTab.setSelected(true);
        switchFragment(lessonTab.isSelected());
        lessonTab.setOnClickListener(this);
        sceneTab.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        if(needsRefresh) {
            lessonFragment.refresh();
            sceneFragment.refresh();
            needsRefresh = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 切换不同fragment
     *
     * @param isChecked lessonTab 是否选中
     */
    private void switchFragment(boolean isChecked) {
        // replace removes whatever fragment is in the container and adds the given one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isChecked) {
            fragmentTransaction.replace(R.id.ll_ft_container, lessonFragment);
        } else {
            fragmentTransaction.replace(R.id.ll_ft_container, sceneFragment);
        }
        fragmentTransaction.commit();
        lessonFragment.refresh();
        sceneFragment.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_lesson:
                // Clicking the tab that is already selected does nothing, which avoids a redundant
                // transaction and refresh.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    sceneTab.setSelected(false);
                    switchFragment(true);
                }
                break;
            case R.id.tv_scene:
                if (!v.isSelected()) {
                    v.setSelected(true);
                    lessonTab.setSelected(false);
                    switchFragment(false);
                }
                break;
            default:
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SpeakingMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * The event bus finds this handler by its name and calls it on the main thread, only between
     * register in onCreate and unregister in onDestroy.
     */
    public void onEventMainThread(RefreshEvent event) {
        needsRefresh = true;
    }

}

/*
 * Drives the start screen through two requests. onCreate makes every child of the entries
 * container use onClick, then sends request type 2 with the loading dialog up. That answer is
 * taken as the pupil: it is stored in OwnApplication, the push alias is refreshed, and request 61
 * is sent with the pupil's grade and volume. The pupil is also greeted and the homework fragment
 * is put in place. Request 61's answer is saved through BookStore and its failure is ignored; a
 * failure of the first request shows the error in the greeting and as a toast.
 */
package com.pelbelor.fep.aphone.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.AppActivity;
import com.pelbelor.fep.aphone.activity.dubbing.AudioScoreIntroductionActivity;
import com.pelbelor.fep.aphone.activity.mclass.ClassActivity;
import com.pelbelor.fep.aphone.activity.me.ChooseBookActivity;
import com.pelbelor.fep.aphone.activity.me.MeSettingActivity;
import com.pelbelor.fep.aphone.activity.me.MessageActivity;
import com.pelbelor.fep.aphone.activity.recharge.RechargeMemberActivity;
import com.pelbelor.fep.aphone.activity.study.SpeakingMainActivity;
import com.pelbelor.fep.aphone.broadcast.MyJpushReceiver;
import com.pelbelor.fep.aphone.common.BookStore;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.fragment.home.HomeHomeworksFragment;

import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * The start screen: loads the signed-in pupil, hosts the homework tab and opens the other screens.
 */
public class WelcomeActivity extends AppActivity implements RequestManager.RequestListener {

    private TextView userText;

    public static void start(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // NEW_TASK lets callers without an activity start this screen. CLEAR_TOP drops any screens
        // above an existing WelcomeActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        userText = (TextView) findViewById(R.id.tv_user);
        ViewGroup entries = (ViewGroup) findViewById(R.id.ll_entries);
        // Every child of the container gets this activity as its click listener, so a new entry
        // only needs a case in onClick.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).setOnClickListener(this);
        }
        // Only this request is sent at creation. The type 61 request waits for its answer because
        // it needs the pupil's grade and volume.
        executeRequest(RequestFactory.create(2), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_speaking:
                SpeakingMainActivity.start(this);
                break;
            case R.id.btn_open_class:
                ClassActivity.start(this);
                break;
            case R.id.btn_open_settings:
                MeSettingActivity.start(this);
                break;
            case R.id.btn_open_messages:
                MessageActivity.start(this);
                break;
            case R.id.btn_open_books:
                ChooseBookActivity.start(this);
                break;
            case R.id.btn_open_member:
                RechargeMemberActivity.start(this);
                break;
            case R.id.btn_open_score_intro:
                AudioScoreIntroductionActivity.launch(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        if (!result.isSuccess()) {
            // A failed answer is routed to onRequestError, so both failure paths share the same
            // handling by request type.
            onRequestError(request, result.getMessage(), null);
            return;
        }
        // Answers of type 61 are stored and handling stops here; any other successful answer is
        // treated as the pupil.
        if (request.getRequestType() == 61) {
            BookStore.saveBooks((List) result.getData());
            return;
        }
        UserEntity user = (UserEntity) result.getData();
        OwnApplication.setUser(user);
        // Called after setUser, once the new pupil is in place.
        MyJpushReceiver.refreshAlias();
        // The book request goes through executeRequest too, so the loading dialog shows again
        // while it runs.
        executeRequest(RequestFactory.create(61, user.grade_id, user.volume), this);
        userText.setText(getString(R.string.welcome_user, user.real_name, user.class_name));
        // replace rather than add, so a later successful pupil answer swaps the fragment instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_home_container, HomeHomeworksFragment.newInstance()).commit();
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        // Only the pupil request's failure reaches the screen; a failed type 61 request leaves no
        // trace.
        if (request.getRequestType() == 61) {
            return; // the purview saved before stays
        }
        // The same formatted text goes to both the greeting line and a toast.
        userText.setText(getString(R.string.welcome_failed, error));
        showToast(getString(R.string.welcome_failed, error));
    }

    @Override
    public void onRequestCancelled(Request request) {
    }
}

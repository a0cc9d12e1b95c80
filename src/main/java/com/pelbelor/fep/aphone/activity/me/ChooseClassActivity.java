/*
 * Lets a pupil find a class by its number and then ask to join it. A search sends request 532 with
 * the trimmed class number; its answer fills classInfo, shows the class and reveals the apply
 * button. Applying sends request 533 with that class's id and a short line built from the pupil's
 * name. A successful apply shows a toast and closes the screen, and any failed answer or error is
 * shown as a toast.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.ClassInfoEntity;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * 加入班级：按班级号查找班级并申请加入
 */
public class ChooseClassActivity extends BaseActivity implements RequestManager.RequestListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.et_class_no)
    private EditText classNoEdit;
    @ViewInject(R.id.btn_search)
    private TextView searchButton;
    @ViewInject(R.id.tv_class_info)
    private TextView classInfoText;
    @ViewInject(R.id.btn_apply)
    private TextView applyButton;

    /**
     * Set only by a successful search answer; until then the apply button stays hidden.
     */
    private ClassInfoEntity classInfo;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChooseClassActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_class_activity);
        ViewUtils.inject(this);
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Hidden until a search succeeds, because the apply request reads classInfo.
        applyButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_search:
                String classNo = classNoEdit.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(classNo)) {
                    showToast("请输入班级号");
                    return;
                }
                executeRequest(RequestFactory.create(532, classNo), this);
                break;
            case R.id.btn_apply:
                // The message sent with the request is built from the signed-in pupil's real name.
                executeRequest(RequestFactory.create(533, classInfo.class_id, "我是" + OwnApplication.getUser().real_name), this);
                break;
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        if (!result.isSuccess()) {
            showToast(result.getMessage());
            return;
        }
        switch (request.getRequestType()) {
            case 532:
                classInfo = (ClassInfoEntity) result.getData();
                // School and class go on one line and the head teacher on the next.
                classInfoText.setText(classInfo.school_name + " " + classInfo.class_name + "\n班主任：" + classInfo.teacher_name);
                // A second search replaces classInfo, so applying always targets the class shown
                // last.
                applyButton.setVisibility(View.VISIBLE);
                break;
            case 533:
                showToast("申请已提交，请等待老师审核");
                finish();
                break;
        }
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        showToast(error);
    }

    @Override
    public void onRequestCancelled(Request request) {
    }
}

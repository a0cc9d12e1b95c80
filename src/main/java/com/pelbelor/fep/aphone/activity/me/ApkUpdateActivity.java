/*
 * Shows the details of a newer app version, passed in as a Serializable ApkVersionInfoEntity.
 * onCreate fills the title, version name and description from that entity. The update button hands
 * the entity's download address to whatever installed app handles ACTION_VIEW.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.ApkVersionInfoEntity;

/**
 * The newer version's details; updating downloads it in the browser.
 */
public class ApkUpdateActivity extends BaseActivity {

    /**
     * Extra key shared by start and onCreate.
     */
    private static final String EXTRA_VERSION = "version";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_version_name)
    private TextView versionNameText;
    @ViewInject(R.id.tv_description)
    private TextView descriptionText;
    @ViewInject(R.id.btn_update)
    private Button updateButton;

    /**
     * Kept in a field because onClick still needs its download address after onCreate returns.
     */
    private ApkVersionInfoEntity version;

    public static void start(Activity activity, ApkVersionInfoEntity version) {
        Intent intent = new Intent(activity, ApkUpdateActivity.class);
        intent.putExtra(EXTRA_VERSION, version);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_apk_update_activity);
        ViewUtils.inject(this);
        version = (ApkVersionInfoEntity) getIntent().getSerializableExtra(EXTRA_VERSION);
        titleView.setText("发现新版本");
        versionNameText.setText("新版本 " + version.version_name);
        descriptionText.setText(version.description);
        backView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_update:
                // startActivity throws when no installed app can handle the view intent. The catch
                // turns that into a toast instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.download_url)));
                } catch (Exception e) {
                    showToast("没有找到浏览器");
                }
                break;
        }
    }
}

/*
 * Shows a fixed introduction screen whose title comes from a string resource and which has two
 * actions: closing itself and opening a fixed web page in CommonWebViewActivity. In onCreate the
 * layout is set, the xUtils annotated fields are bound to views, then click listeners and the
 * title are set; both registered views send their clicks to onClick.
 */
package com.pelbelor.fep.aphone.activity.dubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.ui.normal.TextView;

import zhl.common.base.BaseActivityMarker;

public class AudioScoreIntroductionActivity  extends BaseActivityMarker {
    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.btn_open_vip)
    Button openVipButton;

    /**
     * Starts the screen with a bare intent; no extras are passed or read.
     */
    public static void launch(Context context){
        context.startActivity(new Intent(context, AudioScoreIntroductionActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_score_introduction);
        // Must run after setContentView so the injected fields find their views; the init calls
        // below rely on this.
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        // The activity itself listens, so both clicks reach onClick.
        backView.setOnClickListener(this);
        openVipButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        titleView.setText(getString(R.string.specialty_scoring_system));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than the two handled here do nothing beyond the base class call.
        switch (v.getId())
        {
            case R.id.tv_back:
                finish();
                break;

            case R.id.btn_open_vip:
                CommonWebViewActivity.start(this, "https://parent.example/paycenter/index.html", true);
                break;
            default:
                break;
        }
    }


}

/*
 * Shows one word card in a recite-words flow: depending on ReciteMode it shows the word's image,
 * an audio icon, or the Chinese meaning and type, and it checks the user's typing against the
 * English spelling as they type. A spell flag shows success for a case-insensitive full match,
 * stays hidden while the input is a case-sensitive prefix of the answer, and shows failure
 * otherwise; tapping the flag clears the input. Audio goes through the shared AudioManager
 * singleton, and a static callback starts and resets the static currentAnimation, which belongs to
 * whichever icon last started playback.
 */
package com.pelbelor.fep.aphone.fragment.study;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.study.HomeworkReciteWordsActivity.ReciteMode;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.util.audio.AudioPlaybackHelper;
import com.pelbelor.fep.aphone.util.AudioManager;

import zhl.common.base.BaseFragment;

/**
 * 背单词积累
 */
public class ReciteWordsThinkFragment extends BaseFragment {

    private View rootView;
    @ViewInject(R.id.sdv_word_image)
    private SimpleDraweeView wordImage;
    @ViewInject(R.id.iv_audio)
    private ImageView audioIcon;
    @ViewInject(R.id.ll_word_text)
    private View wordTextLayout;
    @ViewInject(R.id.tv_word_info)
    private TextView wordInfoText;
    @ViewInject(R.id.tv_word_ch)
    private TextView chineseText;
    @ViewInject(R.id.et_word)
    private EditText wordInput;
    @ViewInject(R.id.iv_spell_flag)
    private ImageView spellFlag;

    /**
     * A static singleton shared by every instance of this fragment.
     */
    private static AudioManager audioManager = AudioManager.getInstance();

    private ReciteWordEntity word;
    private ReciteMode mode;

    /**
     * typedText keeps the last raw input; lastAudioUrl remembers the URL this instance last
     * played, so tapping again while that same URL is playing does not restart it.
     */
    private String typedText;
    private String lastAudioUrl;

    /**
     * Static so that the single shared callback can reach the icon; onClick sets it just before
     * play, and finish or stop returns it to frame 0 and clears it.
     */
    static public AnimationDrawable currentAnimation;
    /**
     * One static callback object, registered with the shared manager in every loadData call.
     */
    private static AudioPlaybackHelper.PlaybackCallback playbackCallback =
            new AudioPlaybackHelper.PlaybackCallback() {
        @Override
        public void onFinish() {
            if (currentAnimation != null) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
                currentAnimation = null;
            }
        }

        @Override
        public void onStart() {
            if (currentAnimation != null)
                currentAnimation.start();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {
            if (currentAnimation != null) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
                currentAnimation = null;
            }
        }
    };

    public static ReciteWordsThinkFragment newInstance(ReciteWordEntity word, ReciteMode mode) {
        ReciteWordsThinkFragment fragment = new ReciteWordsThinkFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_0", word);
        bundle.putSerializable("argument_1", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        word = (ReciteWordEntity) getArguments().getSerializable("argument_0");
        mode = (ReciteMode) getArguments().getSerializable("argument_1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // With no word, the view is returned as null and the injected fields stay null, which
            // is why applyMode and onResume check them.
            if(word == null){
                return rootView;
            }
            rootView = inflater.inflate(R.layout.homework_recite_words_item2, container, false);
            ViewUtils.inject(this, rootView);
            initListeners();
            loadData();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void initListeners() {
        spellFlag.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        wordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String text = s.toString().trim();
                // For the answer "Apple": "apple" shows success because the full match ignores
                // case, "App" hides the flag as a valid prefix, "app" shows failure because the
                // prefix check is case-sensitive, and "Apx" shows failure.
                if (word.english_text != null && !TextUtils.isEmpty(word.english_text)) {
                    if (text.equalsIgnoreCase(word.english_text.trim())) {
                        spellFlag.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.recite_word_success));
                        spellFlag.setVisibility(View.VISIBLE);
                    }else{
                        // Input that is empty or only whitespace trims to "", which also passes
                        // the prefix check, so the flag is hidden in both cases.
                        if(TextUtils.isEmpty(s)){
                            spellFlag.setVisibility(View.INVISIBLE);
                        }
                        // The length check keeps substring within range when the input is longer
                        // than the answer.
                        if (text.length() <= word.english_text.trim().length() && text.equals(word.english_text.trim().substring(0, text.length()))) {//判断字符串的头部是否相同
                            spellFlag.setVisibility(View.INVISIBLE);
                        }else{
                            spellFlag.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.recite_word_failure));
                            spellFlag.setVisibility(View.VISIBLE);
                        }
                    }
                }

                typedText = s.toString();
            }
        });
    }

    @Override
    public void loadData() {
        spellFlag.setVisibility(View.VISIBLE);
        // Sets the image's width to height ratio to about 4:3.
        wordImage.setAspectRatio(1.3333f);
        wordImage.setImageURI(Uri.parse(word.image_url));
        chineseText.setText(word.chinese_text);

        audioManager.setPlaybackCallback(playbackCallback);

        chineseText.setText(word.chinese_text);
        wordInfoText.setText(Html.fromHtml("<font color='#FF6C00'>&nbsp|&nbsp</font>" + word.type_name + "<font color='#FF6C00'>&nbsp|&nbsp</font>"));

        applyMode(mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_spell_flag:
                wordInput.setText("");
                break;
            case R.id.iv_audio:
                if (word.audio_url == null)
                    return;
                // Plays when nothing is playing or when the URL differs from the last one this
                // fragment played. stop runs before currentAnimation is reassigned, so any stop
                // callback it triggers resets the previous icon and not the new one.
                if (!audioManager.isPlaying()||((word.audio_url != null) && !word.audio_url.equals(lastAudioUrl))) {
                    audioManager.stop();
                    currentAnimation = (AnimationDrawable) audioIcon.getDrawable();
                    audioManager.play(word.audio_url, null, 0);
                    lastAudioUrl = word.audio_url;
                }
                break;
        }
    }

    /**
     * Hides all three views and then shows only the one for the given mode; Read mode also rewinds
     * the audio icon to its first frame. The null check covers calls before the view is created or
     * when no word was given.
     */
    public void applyMode(ReciteMode mode) {
        if (wordImage == null)
            return;
        wordImage.setVisibility(View.GONE);
        audioIcon.setVisibility(View.GONE);
        wordTextLayout.setVisibility(View.GONE);
        switch (mode) {
            case Read:
                audioIcon.setVisibility(View.VISIBLE);
                AnimationDrawable drawable = (AnimationDrawable) audioIcon.getDrawable();
                drawable.stop();
                drawable.selectDrawable(0);
                break;
            case Image:
                wordImage.setVisibility(View.VISIBLE);
                break;
            case Comment:
                wordTextLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 没有单词时不会创建视图
        if (wordInput != null) {
            // Clearing the input also runs the watcher, which hides the spell flag and resets
            // typedText to "".
            wordInput.setText("");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
}

/*
 * Shows a homework's words one per pager page and lets the pupil switch every page between three
 * display modes. onCreate sends request 541 with the homework's word ids, and its answer replaces
 * words and refreshes the pager and the position title. The adapter keeps pages in step with the
 * fragments the pager holds, so selectMode can push a new mode to each of them. New pages are
 * built with the current mode. AudioManager playback stops on each page change and when the screen
 * pauses, and the test button opens the word exercise for the same homework.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.AppActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.fragment.study.ReciteWordsThinkFragment;
import com.pelbelor.fep.aphone.util.AudioManager;

import java.util.ArrayList;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * 背单词：一页一个单词，可听音、看图或看词，然后做单词测试
 */
public class HomeworkReciteWordsActivity extends AppActivity implements RequestManager.RequestListener {

    /** What a word page shows: the audio button, the picture or the text. */
    public enum ReciteMode {
        Read, Image, Comment
    }

    private static final String INTENT_HOMEWORK = "homework";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.vp_words)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_mode_read)
    private TextView readModeView;
    @ViewInject(R.id.tv_mode_image)
    private TextView imageModeView;
    @ViewInject(R.id.tv_mode_comment)
    private TextView commentModeView;
    @ViewInject(R.id.tv_word_test)
    private TextView testView;

    private HomeworkEntity homework;
    /**
     * Replaced whole by the request's answer rather than filled in place; the adapter reads it for
     * both count and items.
     */
    private List<ReciteWordEntity> words = new ArrayList<>();
    /**
     * Holds only the fragments the adapter currently has: added on instantiate and removed on
     * destroy, so selectMode reaches just those.
     */
    private final List<ReciteWordsThinkFragment> pages = new ArrayList<>();
    /**
     * The mode that new pages are built with and that is applied again on each instantiation.
     */
    private ReciteMode mode = ReciteMode.Read;

    public static void start(Context context, HomeworkEntity homework) {
        Intent intent = new Intent(context, HomeworkReciteWordsActivity.class);
        intent.putExtra(INTENT_HOMEWORK, homework);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_recite_words_activity);
        ViewUtils.inject(this);
        homework = (HomeworkEntity) getIntent().getSerializableExtra(INTENT_HOMEWORK);
        backView.setOnClickListener(this);
        readModeView.setOnClickListener(this);
        imageModeView.setOnClickListener(this);
        commentModeView.setOnClickListener(this);
        testView.setOnClickListener(this);
        viewPager.setAdapter(new WordPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stops the previous word's audio so it does not keep playing over the new page.
                AudioManager.getInstance().stop();
                showTitle(position);
            }
        });
        selectMode(ReciteMode.Read);
        // The cast passes words_ids to create as a single argument.
        executeRequest(RequestFactory.create(541, (Object) homework.words_ids), this);
    }

    private void showTitle(int position) {
        // Shows position plus one over the word count; for example, the third page of 12 reads
        // 3/12. With no words it reads 0/0 rather than 1/0.
        titleView.setText("背单词 " + (words.isEmpty() ? 0 : position + 1) + "/" + words.size());
    }

    private void selectMode(ReciteMode mode) {
        this.mode = mode;
        // Exactly one mode label is selected at a time.
        readModeView.setSelected(mode == ReciteMode.Read);
        imageModeView.setSelected(mode == ReciteMode.Image);
        commentModeView.setSelected(mode == ReciteMode.Comment);
        // Pages that already exist get the new mode at once; later pages get it through getItem
        // and instantiateItem.
        for (ReciteWordsThinkFragment page : pages) {
            page.applyMode(mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_mode_read:
                selectMode(ReciteMode.Read);
                break;
            case R.id.tv_mode_image:
                selectMode(ReciteMode.Image);
                break;
            case R.id.tv_mode_comment:
                selectMode(ReciteMode.Comment);
                break;
            case R.id.tv_word_test:
                DoExercisesActivity.startWords(this, homework);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio stops whenever the screen leaves the foreground, for example when the word test
        // opens over it.
        AudioManager.getInstance().stop();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        if (!result.isSuccess()) {
            showToast(result.getMessage());
            return;
        }
        // The old list is swapped out before the adapter is notified, so the count and items come
        // from the new answer.
        words = (List<ReciteWordEntity>) result.getData();
        viewPager.getAdapter().notifyDataSetChanged();
        // The title is set again here because the count changed and onPageSelected does not run
        // for this.
        showTitle(viewPager.getCurrentItem());
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        showToast(error);
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    private class WordPagerAdapter extends FragmentPagerAdapter {

        WordPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ReciteWordsThinkFragment.newInstance(words.get(position), mode);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns an existing fragment for the position if there is one. So the mode is
            // applied here as well as in getItem, which brings a reused page up to date. The
            // contains check keeps pages free of duplicates.
            ReciteWordsThinkFragment page = (ReciteWordsThinkFragment) super.instantiateItem(container, position);
            if (!pages.contains(page)) {
                pages.add(page);
            }
            page.applyMode(mode);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed from pages as the pager lets it go, so selectMode no longer touches it.
            pages.remove(object);
            super.destroyItem(container, position, object);
        }
    }
}

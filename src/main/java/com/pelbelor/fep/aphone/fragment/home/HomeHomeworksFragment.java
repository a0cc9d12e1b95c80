/*
 * Shows the user's homework as one ViewPager page per item. updateView shows a join-class prompt
 * when the user has no class; otherwise it starts request 17 for the first page. onRequestFinished
 * fills the shared homeworks list and picks the page to open, and request 18 adds further pages in
 * front whenever page 0 is selected while hasMore holds. EventBus HomeworkEvent posts mark parts
 * of a homework done. Once every part is done, the list reloads and request 144 fetches a coin
 * count for a completion toast, which waits for onResume if the fragment is paused.
 */
package com.pelbelor.fep.aphone.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.me.ChooseClassActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkHistoryActivity;
import com.pelbelor.fep.aphone.event.HomeworkEvent;
import com.pelbelor.fep.aphone.event.RefreshEvent;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.entity.ReciteTextEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.spoken.SpokenConfigEntity;
import com.pelbelor.fep.aphone.poc.GetHomeWorkList;
import com.pelbelor.fep.aphone.ui.PullableRelativeLayout;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.refresh.autoload.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * 作业列表
 */
public class HomeHomeworksFragment extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, RequestManager.RequestListener {

    @ViewInject(R.id.vs_no_class)
    ViewStub noClassStub;
    @ViewInject(R.id.refresh_layout)
    PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.vp_pager)
    ViewPager viewPager;
    @ViewInject(R.id.iv_homework_left)
    ImageView leftArrow;
    @ViewInject(R.id.iv_homework_right)
    ImageView rightArrow;
    @ViewInject(R.id.rl_loading)
    RequestLoadingView loadingView;
    @ViewInject(R.id.btn_join_class)
    Button joinClassButton;
    @ViewInject(R.id.tv_homework_category)
    TextView categoryText;
    @ViewInject(R.id.pullable_list_view)
    PullableRelativeLayout pullableLayout;

    /**
     * Stays null until the no-class stub is inflated, so callers check it before hiding it.
     */
    private View noClassView;
    /**
     * Replaced with a new instance on every loadHomeworks call.
     */
    private HomeworkPagerAdapter pagerAdapter;

    /**
     * Shared by the adapter, the event handlers and the page selection. It holds each server page
     * in reverse order, and pages from request 18 are inserted at the front.
     */
    private List<HomeworkEntity> homeworks = null;
    /**
     * Page number sent with request 18. Request 17 resets it to 0, and it advances after each page
     * that is not shorter than PAGE_SIZE.
     */
    private int pageIndex = 0;
    /**
     * Becomes false once a page shorter than PAGE_SIZE arrives. Selecting page 0 loads more only
     * while it is true.
     */
    private Boolean hasMore;
    /**
     * True from a pull-down or RefreshEvent until finishRefresh. While set, scrollToPage skips the
     * loading overlay because the pull indicator is already shown.
     */
    private Boolean refreshing = false;
    /**
     * Set when the coin result arrives while the fragment is paused, so onResume shows the toast
     * instead.
     */
    private boolean pendingFinishToast = false;
    private boolean resumed = false;
    /**
     * Coin count for the completion toast; 0 leaves the coin part out of the message.
     */
    private int goldCount = 0;

    /**
     * The fragment takes no arguments, so an empty bundle is attached.
     */
    public static HomeHomeworksFragment newInstance() {
        Bundle args = new Bundle();
        HomeHomeworksFragment fragment = new HomeHomeworksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_homework_ft, container, false);
        ViewUtils.inject(this, view);
        // Registration here is paired with the unregister in onDestroyView; the onEventMainThread
        // handlers receive posts only between the two.
        EventBus.getDefault().register(this);
        bindListeners();
        // Runs after injection and binding because it reads the injected views and may start a
        // request at once.
        updateView();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void bindListeners() {
        categoryText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void updateView() {
        // Each full reload starts with paging enabled again; case 17 corrects it from the page
        // size.
        hasMore = true;
        // A class_id of 0 or less means the user is in no class, so only the join prompt is shown
        // and pull-down is disabled.
        if (OwnApplicationLike.getUserInfo().class_id <= 0) {
            hideContentViews();
            showNoClassView();
            pullableLayout.setCanPullDown(false);
        } else {
            // The pager is GONE only after the no-class branch ran, so the user has since joined a
            // class and the prompt must be swapped for the content.
            if (viewPager.getVisibility() == View.GONE) {
                if (noClassView != null) {
                    noClassView.setVisibility(View.GONE);
                }
                showContentViews();
            }
            loadHomeworks();
        }
    }

    private void loadHomeworks() {
        // The loading view's reload action repeats request 17 for page 0 after a failure is shown.
        loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading("正在加载作业信息，请稍候...");
                executeRequest(RequestFactory.create(17, 0), HomeHomeworksFragment.this);
            }
        });
        loadingView.showLoading("正在加载作业信息，请稍候...");
        executeRequest(RequestFactory.create(17, 0), this);
        // The adapter reads the homeworks field directly, so the list that case 17 assigns later
        // is what the pages show.
        homeworks = new ArrayList<>();
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new HomeworkPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void showNoClassView() {
        noClassView = noClassStub.inflate();
        // Injects again against the inflated layout so joinClassButton is bound before its
        // listener is set.
        ViewUtils.inject(this, noClassView);
        joinClassButton.setOnClickListener(this);
    }

    private void hideContentViews() {
        viewPager.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        categoryText.setVisibility(View.GONE);
    }

    private void showContentViews() {
        viewPager.setVisibility(View.VISIBLE);
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);
    }

    private void scrollToPage(final int position) {
        // During a pull-down refresh the overlay is skipped; otherwise the loading view covers the
        // pager until the delayed steps finish.
        if (refreshing){
        }else {
            loadingView.showLoading("正在加载作业信息，请稍候...");
        }
        // For page 0 the pager first goes to page 1, so the later move to 0 is a real page change.
        // That change reaches onPageSelected, which loads the next page.
        if (position == 0 && viewPager.getAdapter().getCount() > 1) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(position);
        }
        // The pager is set to the target again after 500 ms. After a further 100 ms the loading
        // view shows the content, or the empty text if the list is empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.showContentOrEmpty(homeworks, "暂无作业信息");
                    }
                }, 100);
            }
        }, 500);
    }

    private void selectCurrentHomework() {
        // Example: for [closed, open, open, closed] the scan skips index 3, sets current to 2 and
        // then 1, and at index 0 the closed first entry makes it scroll to page 1.
        int index = homeworks.size() - 1;
        int current = 0;
        for (; index >= 0; index--) {
            // Reached only if no open run ended above index 0. An open run that reaches down to
            // index 1 is shown from there; else page 0 is chosen unless its end_time has already
            // passed, in which case the last page is chosen.
            if (index == 0) {
                HomeworkEntity firstEntity = homeworks.get(0);
                if (current != 0 && !(firstEntity.begin_time <= firstEntity.now_time && firstEntity.end_time >= firstEntity.now_time)) {
                    scrollToPage(current);
                } else if (firstEntity.end_time < firstEntity.now_time) {
                    scrollToPage(homeworks.size() - 1);
                } else {
                    scrollToPage(0);
                }
            } else {
                HomeworkEntity homeworkEntity = homeworks.get(index);
                // A homework is open when now_time lies between begin_time and end_time, both ends
                // included.
                if (homeworkEntity.begin_time <= homeworkEntity.now_time && homeworkEntity.end_time >= homeworkEntity.now_time) {
                    current = index;
                } else if (current != 0) {
                    scrollToPage(current);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Shows a completion toast that arrived while paused, once only.
        if (pendingFinishToast) {
            pendingFinishToast = false;
            showCompleteToast();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    public void onEventMainThread(HomeworkEvent event) {
        // Each case finds the homework by home_work_id, records the finished part, then rechecks
        // whether the whole homework is done.
        switch (event.type) {
            case Homework_words:
                // An id of 0 is ignored for words and exercises; the other cases compare it like
                // any id.
                if (event.homeworkId != 0) {
                    for (HomeworkEntity entity : homeworks) {
                        if (entity.home_work_id == event.homeworkId) {
                            entity.if_word_finished = 1;
                            entity.word_score = event.score;
                            refreshHomeworkProgress(entity);
                            break;
                        }
                    }
                }
                break;
            case Homework_exercise:
                if (event.homeworkId != 0) {
                    for (HomeworkEntity entity : homeworks) {
                        if (entity.home_work_id == event.homeworkId) {
                            entity.if_exercises_finished = 1;
                            entity.exercises_score = event.score;
                            refreshHomeworkProgress(entity);
                            break;
                        }
                    }
                }
                break;
            case Homework_read:
                for (HomeworkEntity entity : homeworks) {
                    if (entity.home_work_id == event.homeworkId) {
                        // Without readText nothing is changed and only the completion check runs
                        // again.
                        if (event.readText != null) {
                            for (ReadTextEntity text : entity.read_text_list) {
                                if (text.id == event.readText.id) {
                                    text.if_finished = event.readText.if_finished;
                                    break;
                                }
                            }
                        }
                        refreshHomeworkProgress(entity);
                        break;
                    }
                }
                break;
            case Homework_recite:
                for (HomeworkEntity entity : homeworks) {
                    if (entity.home_work_id == event.homeworkId) {
                        if (event.reciteText != null) {
                            for (ReciteTextEntity text : entity.recite_text_list) {
                                if (text.id == event.reciteText.id) {
                                    text.if_finished = event.reciteText.if_finished;
                                    break;
                                }
                            }
                        }
                        refreshHomeworkProgress(entity);
                        break;
                    }
                }
                break;
            case Homework_write:
                for (HomeworkEntity entity : homeworks) {
                    if (entity.home_work_id == event.homeworkId) {
                        entity.if_hand_written_work_finished = 1;
                        refreshHomeworkProgress(entity);
                        break;
                    }
                }
                break;
        }
    }

    private void refreshHomeworkProgress(HomeworkEntity entity) {
        // A part counts as finished when the homework has none of it (null, empty or blank) or its
        // flag is 1.
        Boolean exercisesFinished = entity.exercises_ids == null || entity.exercises_ids.length == 0 || entity.if_exercises_finished == 1;
        Boolean wordsFinished = entity.words_ids == null || entity.words_ids.length == 0 || entity.if_word_finished == 1;
        Boolean handWrittenFinished = entity.hand_written_work_content == null || TextUtils.isEmpty(entity.hand_written_work_content.trim()) || entity.if_hand_written_work_finished == 1;
        Boolean reciteFinished = true;
        Boolean readFinished = true;

        // Recite and read parts are finished only when no text in the list has if_finished equal
        // to 0.
        if (!(entity.recite_text_list == null) && !(entity.recite_text_list.size() == 0)) {
            // 还有任务没完成
            for (ReciteTextEntity item : entity.recite_text_list) {
                if (item.if_finished == 0) {
                    reciteFinished = false;
                    break;
                }
            }
        }
        if (!(entity.read_text_list == null) && !(entity.read_text_list.size() == 0)) {
            for (ReadTextEntity item : entity.read_text_list) {
                if (item.if_finished == 0) {
                    readFinished = false;
                    break;
                }
            }
        }

        // When every part is done, the list is reloaded from page 0 and request 144 asks for the
        // coin amount shown in the toast.
        if (exercisesFinished && wordsFinished && reciteFinished && readFinished && handWrittenFinished) {
            updateView();
            executeRequest(RequestFactory.create(144, "finish_homework_gold_count"), this); // 请求可以获得智慧币数
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult response) {
        hideLoading();
        if (response.isSuccess()) {
            switch (request.getRequestType()) {
                case 17:
                    // A fresh first page restarts paging.
                    pageIndex = 0;
                    hasMore = true;
                    homeworks = (List<HomeworkEntity>) response.getData();
                    // A null or empty reply becomes an empty list, so the code below and the
                    // adapter never see null.
                    if (homeworks == null || homeworks.size() == 0) {
                        homeworks = new ArrayList<HomeworkEntity>();
                        loadingView.showContentOrEmpty(homeworks, "暂无作业信息");
                    }

                    // Example: a full page of PAGE_SIZE items sets pageIndex to 1 for the next
                    // request 18, while a shorter page stops further loads.
                    if (homeworks.size() < GetHomeWorkList.PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        pageIndex++;
                    }

                    // After reversal, the first item of the server reply is the last page.
                    Collections.reverse(homeworks);
                    pagerAdapter.notifyDataSetChanged();

                    if (homeworks.size() > 0) {
                        selectCurrentHomework();
                    }
                    // With one page both arrows are hidden even if onPageSelected did not run.
                    if (homeworks.size() == 1) {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                    }


                    // Code 0 ends the pull indicator as a success; the failure paths pass 1.
                    finishRefresh(0);
                    break;
                case 18:
                    List<HomeworkEntity> newHomeworks = (List<HomeworkEntity>) response.getData();
                    // A null reply is not treated as a short page, so it advances pageIndex and
                    // keeps hasMore.
                    if (newHomeworks != null && newHomeworks.size() < GetHomeWorkList.PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        pageIndex++;
                    }
                    if (newHomeworks == null || newHomeworks.size() <= 0 || homeworks == null) {
                        loadingView.hideLoading();
                        break;
                    }

                    // The new page is reversed and put in front, keeping the same order as the
                    // list built by case 17.
                    Collections.reverse(newHomeworks);
                    homeworks.addAll(0, newHomeworks);
                    pagerAdapter.notifyDataSetChanged();
                    // The page that was at index 0 now sits at newHomeworks.size(). Example: with
                    // 10 new items the former page 0 is at index 10, so the view stays on it.
                    scrollToPage(newHomeworks.size());
                    break;
                case 144:
                    SpokenConfigEntity spokenConfigEntity = (SpokenConfigEntity) response.getData();
                    goldCount = 0;
                    if (spokenConfigEntity != null && !TextUtils.isEmpty(spokenConfigEntity.value)) {
                        // The server value is divided by 100 with integer division, so "250" gives
                        // 2 coins.
                        goldCount = Integer.valueOf(spokenConfigEntity.value) / 100;
                    }
                    // The toast shows at once only while the fragment is resumed; otherwise
                    // onResume shows it later.
                    if (resumed) {
                        showCompleteToast();
                        pendingFinishToast = false;
                    } else {
                        pendingFinishToast = true;
                    }
                    break;
                // Reply to the join-class button: the returned user is stored and class selection
                // is opened.
                case 2:
                    hideLoading();
                    OwnApplicationLike.loginUser((UserEntity) response.getData());
                    ChooseClassActivity.start(getActivity());
                    break;
            }

        } else {
            // A failed first-page load ends the refresh as failed and shows the failure view,
            // whose reload listener retries.
            if (request.getRequestType() == 17) {
                finishRefresh(1);
                showToast(response.getMessage());
                loadingView.showFailure(response.getMessage());
            } else if (request.getRequestType() == 144) {
                // A failed coin request still reports completion, without coins.
                goldCount = 0;
                if (resumed) {
                    showCompleteToast();
                    pendingFinishToast = false;
                } else {
                    pendingFinishToast = true;
                }
            } else {
                loadingView.hideLoading();
                showToast(response.getMessage());
            }
        }
    }

    /**
     * Stops the pull indicator with the given code and allows the next pull-down.
     */
    private void finishRefresh(int resultCode) {
        {
            refreshing = false;
            refreshLayout.refreshFinish(resultCode);
            refreshLayout.setCanRefresh(true);
        }

    }

    private void showCompleteToast() {
        // The coin clause is appended only for a non-zero goldCount.
        showToast("本次作业已经全部完成" + (goldCount == 0 ? "" : "，获得" + goldCount + "智慧币"));
    }

    @Override
    public void onRequestError(Request request, String responseString, Exception exception) {
        hideLoading();
        // Errors of every request type end any pull-down refresh as failed.
        finishRefresh(1);
        if (request.getRequestType() == 17) {
            loadingView.showFailure(responseString);
            showToast(responseString);
        } else if (request.getRequestType() == 144) { // 智慧币接口访问失败
            // 无论什么时候都要弹出提示
            if (resumed) {
                showToast("本次作业已经全部完成");
                pendingFinishToast = false;
            } else {
                goldCount = 0;
                pendingFinishToast = true;
            }
        } else {
            loadingView.hideLoading();
            showToast(responseString);
        }
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    @Override
    public void onClick(View v) {
        // The arrows move one page at a time and do nothing at either end.
        int position = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.tv_homework_category:
                HomeworkHistoryActivity.start(getActivity());
                break;
            case R.id.iv_homework_left:
                if (position > 0) {
                    viewPager.setCurrentItem(position - 1);
                }
                break;
            case R.id.iv_homework_right:
                if (position < pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(position + 1);
                }
                break;
            case R.id.btn_join_class:
                // Request 2 returns the user, and case 2 then opens class selection.
                executeRequestWithLoading(RequestFactory.create(2), this);
                break;
        }
    }

    /** A homework push (TaskRefreshManager) loads the homework again, as the pull-down does. */
    public void onEventMainThread(RefreshEvent event) {
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout refreshLayout) {
        // Only the request is sent here; case 17 replaces the list, resets paging and selects a
        // page again.
        refreshing = true;
        executeRequest(RequestFactory.create(17, 0), this);
    }

    /**
     * Shows one HomeworkFragment per entry of the homeworks field, so any change to that list must
     * be followed by notifyDataSetChanged.
     */
    private class HomeworkPagerAdapter extends FragmentPagerAdapter {

        public HomeworkPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return homeworks.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is
            // needed after older pages shift all positions.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment by position, so after items are inserted in
            // front a reused fragment may hold another entity. It is given the current one and
            // refreshed.
            HomeworkFragment fragment = (HomeworkFragment) super.instantiateItem(container, position);
            HomeworkEntity homework = homeworks.get(position);
            if (fragment.homeworkEntity != homework) {
                fragment.homeworkEntity = homework;
                fragment.refresh();
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position.
            return HomeworkFragment.newInstance(homeworks.get(position));
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reaching page 0 means the first page in the list is shown, so the next page is
            // requested while hasMore holds.
            if (position == 0) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                if (hasMore) {
                    loadingView.showLoading("正在加载作业信息，请稍候...");
                    executeRequest(RequestFactory.create(18, pageIndex), HomeHomeworksFragment.this);
                }
            }
            if (position == pagerAdapter.getCount() - 1) {
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.VISIBLE);
            }
            if (position > 0 && position < pagerAdapter.getCount() - 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
            // Checked last so that, with a single page, it overrides the arrow settings made
            // above.
            if (pagerAdapter.getCount() == 1) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

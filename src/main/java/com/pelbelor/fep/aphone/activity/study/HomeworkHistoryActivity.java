/*
 * Pages through finished homework one item per pager page, fetching the history in batches of
 * GetHomeWorkHistoryList.PAGE_SIZE. loadMore sends request 531 with the next page number, guarded
 * by the loading and hasMore flags. Each answer is appended to homeworks, and reaching the pager's
 * last page asks for the next batch. The pager adapter reads homeworks directly, and
 * instantiateItem rebinds a reused fragment whose homework differs from its position's entry.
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
import com.pelbelor.fep.aphone.fragment.study.HomeworkHistoryFragment;
import com.pelbelor.fep.aphone.poc.GetHomeWorkHistoryList;

import java.util.ArrayList;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * 历史作业：一页一个已完成的作业，翻到最后一页时加载更早的作业
 */
public class HomeworkHistoryActivity extends AppActivity implements RequestManager.RequestListener {

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_empty)
    private TextView emptyText;
    @ViewInject(R.id.vp_history)
    private ViewPager viewPager;

    /**
     * Shared with the pager adapter, which reads its size and items. It only grows, as each answer
     * is appended.
     */
    private final List<HomeworkEntity> homeworks = new ArrayList<>();
    /**
     * The next page number to ask for; it moves on only after a full page arrives.
     */
    private int pageNo = 0;
    /**
     * Cleared once a page comes back short or null; after that, loadMore sends nothing.
     */
    private boolean hasMore = true;
    /**
     * Set while a request is out, so the page listener and onCreate cannot send the same page
     * twice.
     */
    private boolean loading = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeworkHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_history_activity);
        ViewUtils.inject(this);
        backView.setOnClickListener(this);
        viewPager.setAdapter(new HistoryPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Landing on the last page prefetches the next batch. For example, with 10 items
                // loaded, selecting position 9 calls loadMore.
                if (position == homeworks.size() - 1) {
                    loadMore();
                }
            }
        });
        loadMore();
    }

    private void loadMore() {
        if (hasMore && !loading) {
            loading = true;
            executeRequest(RequestFactory.create(531, pageNo), this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        loading = false;
        if (!result.isSuccess()) {
            showToast(result.getMessage());
            return;
        }
        List<HomeworkEntity> page = (List<HomeworkEntity>) result.getData();
        // With a page size of 10, an answer of 7 items ends paging and pageNo stays put. An answer
        // of 10 moves pageNo on to the next page.
        if (page == null || page.size() < GetHomeWorkHistoryList.PAGE_SIZE) {
            hasMore = false;
        } else {
            pageNo++;
        }
        if (page != null) {
            homeworks.addAll(page);
        }
        // The adapter reads homeworks directly, so it must be told the list changed before the
        // pager shows the new pages.
        viewPager.getAdapter().notifyDataSetChanged();
        emptyText.setText("暂无作业记录");
        // The empty notice shows only while nothing has loaded at all, not when a later page comes
        // back empty.
        emptyText.setVisibility(homeworks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        // Cleared on both paths, so a later page change can try again.
        loading = false;
        showToast(error);
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    private class HistoryPagerAdapter extends FragmentPagerAdapter {

        HistoryPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return homeworks.size();
        }

        @Override
        public Fragment getItem(int position) {
            return HomeworkHistoryFragment.newInstance(homeworks.get(position));
        }

        /**
         * FragmentPagerAdapter reuses a fragment it already made for a position and skips getItem.
         * This check hands that fragment the current homework and reloads it when the list entry
         * differs.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HomeworkHistoryFragment fragment = (HomeworkHistoryFragment) super.instantiateItem(container, position);
            if (fragment.homework != homeworks.get(position)) {
                fragment.homework = homeworks.get(position);
                fragment.reload();
            }
            return fragment;
        }
    }
}

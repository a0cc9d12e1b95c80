/*
 * Shows one homework as a list of sections: paper work, exercises, texts to read, words and texts
 * to recite. bindData turns the homework into a list of "type_index" string keys in items.
 * HomeworkAdapter parses each key to pick a row layout, fill the row and tag its clickable view. A
 * click either starts the matching activity or, for paper work, confirms and sends a completion
 * request. The request callbacks hide the loading indicator; on success they set the local
 * finished flag, redraw the list and post a HomeworkEvent. The homework field, its aliased lists
 * and items are shared by the fragment, the adapter and the click handlers.
 */
package com.pelbelor.fep.aphone.fragment.study;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.AppActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkBookActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkReciteWordsActivity;
import com.pelbelor.fep.aphone.constant.PaperSource;
import com.pelbelor.fep.aphone.event.HomeworkEvent;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.entity.ReciteTextEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.ExpendTextView;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.util.exercise.ExerciseLauncher;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;
import zhl.common.utils.LogUtil;

/**
 * 类描述：作业
 */
public class HomeworkFragment extends BaseFragment implements RequestManager.RequestListener {

    ///////////////////////////////////////////////////////////////////////////
    // view
    ///////////////////////////////////////////////////////////////////////////
    private View rootView;

    /**
     * ViewUtils.inject fills this and the other annotated views in onCreateView. bindData treats a
     * null categoryView as meaning the views are not injected yet.
     */
    @ViewInject(R.id.tv_homework_category)
    private TextView categoryView;

    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;

    /**
     * Shows homework.bonus_gold. When that is empty it is made INVISIBLE rather than GONE, so it
     * keeps its place in the layout.
     */
    @ViewInject(R.id.tv_teacher_message)
    private TextView teacherMessageView;
    /**
     * bindData sets this to two lines through setExpendMaxLines and makes the view its own expand
     * click view.
     */
    @ViewInject(R.id.tv_teacher_words)
    private ExpendTextView teacherWordsView;

    /**
     * bindData gives this a new HomeworkAdapter each time it runs. onResume and onRequestFinished
     * cast the adapter back to HomeworkAdapter.
     */
    @ViewInject(R.id.list_view)
    private ListView listView;

    ///////////////////////////////////////////////////////////////////////////
    // feild
    ///////////////////////////////////////////////////////////////////////////
    public HomeworkEntity homework;

    /**
     * Points at homework.read_text_list. The adapter and onClick take the index part of a "1_n"
     * key as a position in this list.
     */
    private List<ReadTextEntity> readTexts;

    /**
     * Only the length of this array is shown, as the count on a single exercise row. The ids
     * themselves go to ExerciseLauncher through homework.exercises_ids.
     */
    private String[] exerciseIds;

    /**
     * As with exerciseIds, this gives one row that shows the word count. A click passes the whole
     * homework on.
     */
    private String[] wordIds;

    /**
     * Points at homework.recite_text_list and is indexed by "4_n" keys, in the same way as
     * readTexts.
     */
    private List<ReciteTextEntity> reciteTexts;


    /**
     * These codes form the first part of each item key. The second part is -1 for a section
     * header, -2 for the paper footer, and 0 or more for a content row. For example, "1_2" is the
     * row for the third read text.
     */
    private static final int TYPE_READ = 1;
    private static final int TYPE_EXERCISE = 2;
    private static final int TYPE_WORD = 3;
    private static final int TYPE_RECITE = 4;
    private static final int TYPE_PAPER = 5;
    /**
     * At most one dialog is kept here. A new paper click dismisses the old one before it replaces
     * it.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Built again on every bindData, in this order: paper, exercise, read, word, recite. The
     * adapter reads it live, so getCount and getView follow the latest build.
     */
    private List<String> items;

    ///////////////////////////////////////////////////////////////////////////
    // method
    ///////////////////////////////////////////////////////////////////////////


    public static HomeworkFragment newInstance(HomeworkEntity homework) {
        // The homework is stored under "argument_0" and onCreate reads it back. A fragment built
        // without these arguments gets null from getArguments(), and onCreate throws.
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_0", homework);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the header texts and the item list from the current homework. It does nothing until
     * onCreateView has injected the views.
     */
    public void reload() {
        bindData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homework = (HomeworkEntity) getArguments().getSerializable("argument_0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so injection, initViews and bindData run only on the first
        // onCreateView. Later calls return the same view with its state as it was. Inflating with
        // a null parent means the container's layout params are not applied to the root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.homework_ft, null);
            ViewUtils.inject(this, rootView);
            initViews();
            bindData();
        } else {
            //缓存的rootview需要判断是否已经被加入到parent中，如果有则需要移除，不然再次加入会异常
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        return rootView;
    }


    /*
    *@return : void
    *@des:初始化控件
    */
    @Override
    public void initViews() {

    }

    /*
    *@return : void
    *@des:绑定数据
    */
    @Override
    public void bindData() {
        // This one counter is shared by the read and recite loops. Each loop starts it again at
        // -1.
        int index;
        // Returns while the views are not injected, for example when reload is called before
        // onCreateView.
        if (categoryView==null)return;

        items = new ArrayList<>();
        // An end time earlier than the server-given now_time chooses the overdue label. Any other
        // case, including equal times, gets the in-progress label.
        if (homework.end_time < homework.now_time) {
            categoryView.setText("需补做的作业");
        }else {
            categoryView.setText("进行中的作业");
        }

        endTimeView.setText("截止日期:" + homework.end_time_str);

        if (!TextUtils.isEmpty(homework.bonus_gold)) {
            teacherMessageView.setText(homework.bonus_gold);
            teacherMessageView.setVisibility(View.VISIBLE);
        }else{
            teacherMessageView.setVisibility(View.INVISIBLE);
        }
        // These are set again on every bind, whether or not the remark below is shown.
        teacherWordsView.setExpendMaxLines(2);
        teacherWordsView.setExpendClickView(teacherWordsView);
        // A remark that is missing or only whitespace hides the view.
        if (homework.hand_written_work_remark == null || TextUtils.isEmpty(homework.hand_written_work_remark.trim()) ) {
            teacherWordsView.setVisibility(View.GONE);
        }else{
            teacherWordsView.setVisibility(View.VISIBLE);
            // Html.fromHtml colours only the prefix label. The trimmed remark follows it in the
            // default colour.
            teacherWordsView.setText(Html.fromHtml("<font color='#FFFDC4'>老师留言: </font>" + homework.hand_written_work_remark.trim()));
        }

        // These fields only alias the homework's data. If homework is replaced, bindData must run
        // again to point them at the new data.
        readTexts = homework.read_text_list;
        reciteTexts = homework.recite_text_list;
        exerciseIds = homework.exercises_ids;
        wordIds = homework.words_ids;



        // 组装作业项
        if (homework.hand_written_work_content != null && !TextUtils.isEmpty(homework.hand_written_work_content.trim())) {
            // Paper work gets a header and a footer key but no numbered row. The "-2" footer is
            // what shows the content and the finish button, because getView's non-header branch
            // handles any index other than -1. For example, content "p. 12" adds "5_-1" then
            // "5_-2".
            items.add(HomeworkFragment.TYPE_PAPER + "_" + "-1");
            items.add(HomeworkFragment.TYPE_PAPER + "_" + "-2");
        }

        if (exerciseIds != null && exerciseIds.length > 0) {
            // However many ids there are, exercises get a header plus the single row "2_0". That
            // row shows the count, for example "3题" for three ids.
            items.add(HomeworkFragment.TYPE_EXERCISE + "_" + "-1");
            items.add(HomeworkFragment.TYPE_EXERCISE + "_" + "0");
        }
        if (readTexts != null && readTexts.size() > 0) {

            // Counts from -1 up to size - 1, which gives one header and then one row per text.
            // With three texts this adds "1_-1", "1_0", "1_1" and "1_2".
            for (index = -1; index < readTexts.size(); index++) {
                items.add(HomeworkFragment.TYPE_READ + "_" + index);
            }
        }

        // Like exercises, this gives a header and the single row "3_0". The count is shown, not
        // each word.
        if (wordIds != null && wordIds.length > 0) {
            items.add(HomeworkFragment.TYPE_WORD + "_" + "-1");
            items.add(HomeworkFragment.TYPE_WORD + "_" + "0");
        }

        if (reciteTexts != null && reciteTexts.size() > 0) {

            // Same pattern as the read texts: a "4_-1" header, then "4_0" to "4_(size-1)".
            for (index = -1; index < reciteTexts.size(); index++) {
                items.add(HomeworkFragment.TYPE_RECITE + "_" + index);
            }
        }
        // The adapter reads items, homework and the aliased lists each time a row is drawn. A new
        // adapter here makes the ListView drop its old rows.
        listView.setAdapter(new HomeworkFragment.HomeworkAdapter());
    }

    /**
     * 注册控件的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        // Redraws the rows from the current finished flags in homework. The cast relies on
        // bindData having set the adapter during onCreateView, which runs before onResume.
        super.onResume();
        ((HomeworkFragment.HomeworkAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /*
    *@return : void
    *@des:纸质作业标记完成请求返回
    */
    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult response) {
        // Pairs with the showLoading call in the paper confirm button, which is the only request
        // this fragment sends.
        hideLoading();
        if (response.isSuccess()) {
            // The paper work is marked finished locally before redrawing, so the button is
            // replaced by the finish icon without a reload. A HomeworkEvent of type Homework_write
            // with home_work_id and 1 is then posted on the EventBus.
            homework.if_hand_written_work_finished = 1;
            ((HomeworkFragment.HomeworkAdapter) listView.getAdapter()).notifyDataSetChanged();
            EventBus.getDefault().post(new HomeworkEvent(HomeworkEvent.HomeworkEventType.Homework_write, homework.home_work_id, 1));

        } else {
            // On a failed response the flag stays unset, so the paper finish button stays visible
            // and the user can try again.
            showToast(response.getMessage());
        }
    }

    /*
    *@return : void
    *@des:请求失败
    */
    @Override
    public void onRequestError(Request request, String errorMsg, Exception exception) {
        // Network or parse errors are handled as failures are: the flag is left alone and the
        // message is shown.
        hideLoading();
        showToast(errorMsg);
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    /*
    * 作业列表适配器
    */
    public class HomeworkAdapter extends BaseAdapter implements View.OnClickListener {


        /**
         * Made once, when bindData creates the adapter. By then the fragment is attached, so
         * getActivity returns the host.
         */
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        /** Header 分隔项 */
        public static final int VIEW_TYPE_HEADER = 0;
        /** 作业组 */
        public static final int VIEW_TYPE_ITEM = 1;
        /** Footer 分隔项 */
        public static final int VIEW_TYPE_FOOTER = 2;

        @Override
        public int getCount() {
            // One row per key, headers and the paper footer included.
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the values 0 to 2 that getItemViewType returns. The ListView uses them to
            // recycle only views of the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            // Only the index part decides the layout. For example, "3_0" gives ITEM, "5_-1" gives
            // HEADER and "5_-2" gives FOOTER.
            String[] s = items.get(position).split("_");
            if (s[1].equals("-1")) {
                return HomeworkFragment.HomeworkAdapter.VIEW_TYPE_HEADER;
            } else if (s[1].equals("-2")) {
                return HomeworkFragment.HomeworkAdapter.VIEW_TYPE_FOOTER;
            } else {
                return HomeworkFragment.HomeworkAdapter.VIEW_TYPE_ITEM;
            }

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The layout depends on the header/footer/item kind only. The type code is parsed
            // again below to choose the content.
            int itemViewType = getItemViewType(position);
            HomeworkFragment.HomeworkAdapter.ViewHolder holder;

            // A recycled convertView always comes from the same view type, so the ViewHolder in
            // its tag matches its layout.
            if (convertView == null) {
                switch (itemViewType) {
                    case VIEW_TYPE_HEADER:
                        holder = new HomeworkFragment.HomeworkAdapter.ViewHolder();
                        convertView = inflater.inflate(R.layout.homework_ft_item_0, parent, false);
                        ViewUtils.inject(holder, convertView);
                        convertView.setTag(holder);
                        break;
                    case VIEW_TYPE_ITEM:
                        holder = new HomeworkFragment.HomeworkAdapter.ViewHolder();
                        convertView = inflater.inflate(R.layout.homework_ft_item_1, parent, false);
                        ViewUtils.inject(holder, convertView);
                        convertView.setTag(holder);
                        break;
                    case VIEW_TYPE_FOOTER:
                        holder = new HomeworkFragment.HomeworkAdapter.ViewHolder();
                        convertView = inflater.inflate(R.layout.homework_ft_item_2, parent, false);
                        ViewUtils.inject(holder, convertView);
                        convertView.setTag(holder);
                        break;
                    default:
                        // getItemViewType only returns 0, 1 or 2, so this branch is not reached.
                        holder = null;
                }
            } else {
                holder = (HomeworkFragment.HomeworkAdapter.ViewHolder) convertView.getTag();
            }

            // The same key that getItemViewType split, now read for both the section type and the
            // position.
            String[] strings = getItemText(position).split("_");
            int type = Integer.parseInt(strings[0]);
            int index = Integer.parseInt(strings[1]);
            switch (type) {
                case TYPE_READ:
                    if (index == -1) {
                        // Header rows set the title and a left icon. setCompoundDrawables uses the
                        // drawable's bounds as they are, which is why setBounds sets them to the
                        // minimum size first.
                        holder.titleView.setText("熟读以下课文");
                        Drawable drawable = getResources().getDrawable(R.drawable.homework_read_text);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        // The subtitle shows the text's name, two spaces, then read_count. The
                        // finish icon is set both ways because rows are recycled and may still
                        // show an older state.
                        ReadTextEntity readTextEntity = readTexts.get(index);
                        // 作业项名称

                        holder.subtitleView.setText(readTextEntity.name + "  " + readTextEntity.read_count);


                        // 完成状态
                        if (readTextEntity.if_finished == 0) {
                            holder.finishFlagIcon.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_RECITE:
                    if (index == -1) {
                        holder.titleView.setText("背诵以下课文");
                        Drawable drawable = getResources().getDrawable(R.drawable.homework_recite_text);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        // Shows only the name. The icon is visible when if_finished is not 0.
                        ReciteTextEntity reciteTextEntity = reciteTexts.get(index);
                        // 作业项名称

                        holder.subtitleView.setText(reciteTextEntity.name);


                        // 完成状态
                        if (reciteTextEntity.if_finished == 0) {
                            holder.finishFlagIcon.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_EXERCISE:
                    if (index == -1) {
                        holder.titleView.setText("活动手册电子作业");
                        Drawable drawable = getResources().getDrawable(R.drawable.homework_do_exercises);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        // One row for the whole exercise set. Its finished state comes from
                        // homework.if_exercises_finished, not from each exercise.
                        holder.subtitleView.setText(exerciseIds.length + "题");


                        // 完成状态
                        if (homework.if_exercises_finished == 0) {
                            holder.finishFlagIcon.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_PAPER:
                    if (index == -1) {
                        holder.titleView.setText("活动手册纸质作业");
                        Drawable drawable = getResources().getDrawable(R.drawable.homework_do_paper_work);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        // 作业项名称

                        holder.subtitleView.setText(homework.hand_written_work_content.trim());

                        // Unfinished paper work shows the finish button and no icon. Once the flag
                        // is set, for example by onRequestFinished, the button gives way to the
                        // icon.
                        if (homework.if_hand_written_work_finished == 0) {
                            holder.finishFlagButton.setVisibility(View.VISIBLE);
                            holder.finishFlagIcon.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagButton.setVisibility(View.GONE);
                            holder.finishFlagIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_WORD:
                    if (index == -1) {
                        holder.titleView.setText("背诵以下单词");
                        Drawable drawable = getResources().getDrawable(R.drawable.homework_recite_words);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        // Shows the number of word ids. The finished state comes from
                        // homework.if_word_finished.
                        holder.subtitleView.setText(wordIds.length + "个");


                        // 完成状态
                        if (homework.if_word_finished == 0) {
                            holder.finishFlagIcon.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

            }

            // 设置点击事件
            if (type != TYPE_PAPER && holder.contentLayout != null) {
                // Rows that are not paper rows, headers included, are clickable on contentLayout,
                // and the key is stored as its tag for onClick. The null check skips holders whose
                // layout has no such view.
                holder.contentLayout.setOnClickListener(this);
                holder.contentLayout.setTag(getItemText(position));
            }

            // On paper rows only the finish button gets the click and the key tag, so the rest of
            // the row does nothing.
            if (type == TYPE_PAPER && holder.finishFlagButton != null) {
                holder.finishFlagButton.setTag(getItemText(position));
                holder.finishFlagButton.setOnClickListener(this);

            }
            return convertView;
        }

        /**
         * 作业项点击事件，进入对应作业或标记纸质作业完成
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // The tag is the item key that getView stored on the clicked view. A header tag such
            // as "1_-1" gives index -1, and readTexts.get(-1) throws.
            String[] strings = ((String) view.getTag()).split("_");
            int type = Integer.parseInt(strings[0]);
            int index = Integer.parseInt(strings[1]);
            switch (type) {
                case TYPE_READ:
                    // islast stays true only if every other text, compared by id, is finished. For
                    // texts A (finished) and B (unfinished), clicking B gives true and clicking A
                    // gives false. The value is passed to HomeworkBookActivity.
                    ReadTextEntity readTextEntity = readTexts.get(index);
                    boolean islast = true;
                    for (ReadTextEntity r : readTexts ){
                        if (r.id!=readTextEntity.id && r.if_finished==0){
                            islast = false;
                            break;
                        }

                    }
                    LogUtil.log("islast","islat"+islast);
                    HomeworkBookActivity.start(getActivity(), readTextEntity, homework.home_work_id,islast,readTextEntity.grade_id,readTextEntity.term);
                    break;
                case TYPE_RECITE:
                    // Same last-item check as for read texts, made over reciteTexts and passed to
                    // HomeworkBookActivity.start as well.
                    ReciteTextEntity reciteTextEntity = reciteTexts.get(index);
                    boolean isLastRecite = true;
                    for (ReciteTextEntity r : reciteTexts ){
                        if (r.id!=reciteTextEntity.id && r.if_finished==0){
                            isLastRecite = false;
                            break;
                        }

                    }
                    HomeworkBookActivity.start(getActivity(), reciteTextEntity, homework.home_work_id,isLastRecite,reciteTextEntity.grade_id,reciteTextEntity.term);
                    break;
                case TYPE_EXERCISE:
                    // Builds a PaperEntity from the homework id and exercises_score and launches
                    // it with the exercise ids. An empty set shows a toast.
                    if (exerciseIds!=null&&exerciseIds.length!=0){
                        PaperEntity paperEntity = new PaperEntity(PaperSource.Homework_Exercise, homework.home_work_id, homework.exercises_score);

                        // 启动考试界面
                        ExerciseLauncher.launch((AppActivity) getActivity(), paperEntity, homework.exercises_ids, null);
                    }else{
                        showToast("暂无练习题");
                    }

                    break;
                case TYPE_WORD:
                    // The whole homework goes to HomeworkReciteWordsActivity, which gets the word
                    // ids from it. With no ids a toast is shown.
                    if (wordIds!=null&&wordIds.length!=0) {
                        HomeworkReciteWordsActivity.start(getActivity(), homework);
                    }else{
                        showToast("暂无单词题");
                    }
                    break;

                case TYPE_PAPER:
                    // Finished paper work ignores the click. Any earlier dialog is dismissed
                    // before the new one replaces the field.
                    if (homework.if_hand_written_work_finished!=1) {
                        if (confirmDialog!=null){
                            confirmDialog.dismiss();
                        }
                        confirmDialog = new ConfirmDialog(HomeworkFragment.this.getActivity());

                        confirmDialog.setMessage("此操作会把本次活动手册上的纸质作业标记为已完成，确认已经完成该作业了吗？")
                                .


                                        setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                confirmDialog.dismiss();
                                            }
                                        })

                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoading();
                                        // The reply arrives in onRequestFinished or
                                        // onRequestError, and both of them hide the loading
                                        // indicator.
                                        executeRequest(RequestFactory.create(176, homework.home_work_id), HomeworkFragment.this);
                                        // Runs after the request is sent. The loading indicator
                                        // stays until one of the request callbacks hides it.
                                        confirmDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    break;
            }
        }

        /**
         * One holder class serves all three layouts. getView touches only the fields each row kind
         * needs: titleView for headers, and subtitleView, finishFlagIcon and finishFlagButton for
         * content rows.
         */
        class ViewHolder {

            // 展开项
            @ViewInject(R.id.rl_content)
            RelativeLayout contentLayout;
            @ViewInject(R.id.tv_title)
            TextView titleView;

            @ViewInject(R.id.tv_content)
            TextView subtitleView;

            @ViewInject(R.id.iv_finish_flag)
            ImageView finishFlagIcon;

            @ViewInject(R.id.tv_finish_flag)
            Button finishFlagButton;

        }
    }


}

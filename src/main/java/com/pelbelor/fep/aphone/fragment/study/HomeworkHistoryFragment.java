/*
 * Shows a finished homework: loadData fills the summary header (deadline, gold reward, optional
 * teacher remark) and builds a flat list of string keys of the form "type_sub" that the inner
 * HistoryAdapter renders. Each task kind present adds a header key with sub -1, then its item
 * keys; the paper task adds -2 instead, which maps to the footer layout. The adapter parses each
 * key back into a main type and sub-index to pick a layout and a data source. Tapping a non-paper
 * row parses the key stored in that row's tag and starts the matching screen. itemKeys and the
 * task arrays are fields rewritten by every loadData call, which reload also triggers.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.AppActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkBookActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkReciteWordsActivity;
import com.pelbelor.fep.aphone.constant.PaperSource;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.entity.ReciteTextEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.ui.ExpendTextView;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.util.exercise.ExerciseLauncher;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseFragment;

/**
 * 作业记录
 */
public class HomeworkHistoryFragment extends BaseFragment {

    /**
     * Each code is the part before the underscore in an item key, and getView and onClick switch
     * on it after Integer.parseInt, so the values must stay distinct.
     */
    private final static int TYPE_READ_TEXT = 1;//熟读课文
    private final static int TYPE_EXERCISES = 2;//练习题
    private final static int TYPE_WORDS = 3;//背单词
    private final static int TYPE_RECITE_TEXT = 4;//背课文
    private final static int TYPE_PAPER = 5;//活动手册



    /**
     * Read back from the fragment arguments in onCreate, so it is set before onCreateView calls
     * loadData.
     */
    public HomeworkEntity homework;

    /**
     * Cached so that inflation, injection and loadData run only on the first onCreateView; later
     * calls detach the cached view from its old parent first, because a view can belong to only
     * one parent.
     */
    private View rootView;

    @ViewInject(R.id.tv_homework_category)
    private TextView categoryText;
    @ViewInject(R.id.tv_end_time)
    private TextView endTimeText;
    @ViewInject(R.id.tv_gold_message)
    private TextView goldMessageText;
    @ViewInject(R.id.tv_teacher_words)
    private ExpendTextView teacherWordsText;
    @ViewInject(R.id.tv_reward)
    private TextView rewardText;

    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * Taken from homework in loadData; the adapter indexes readTexts and reciteTexts with the
     * sub-index parsed from an item key.
     */
    private List<ReadTextEntity> readTexts;
    private String[] exercisesIds;
    private String[] wordsIds;
    private List<ReciteTextEntity> reciteTexts;

    /**
     * Row keys in display order, formatted as "<type>_<sub>": sub -1 is a section header, -2 the
     * paper footer, and 0 or more an item index; for example, two read texts and no other tasks
     * give "1_-1", "1_0", "1_1".
     */
    private List<String> itemKeys;

    /**
     * Stores the homework as a serializable argument under "argument_0", the same key onCreate
     * reads, so the value is restored when the system recreates the fragment from its arguments.
     */
    public static HomeworkHistoryFragment newInstance(HomeworkEntity homework) {
        HomeworkHistoryFragment fragment = new HomeworkHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("argument_0", homework);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Rebuilds the header and the list from the current homework field and sets a fresh adapter.
     */
    public void reload() {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homework = (HomeworkEntity) getArguments().getSerializable("argument_0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.homework_history_ft, null);

            // Injection must come before loadData, which writes to the injected views.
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

    }

    @Override
    public void loadData() {
        // categoryText stays null until onCreateView has injected the views, so a reload before
        // that returns without doing anything.
        if(null == categoryText){
            return;
        }
        // A new list on every call keeps keys from piling up across reloads.
        itemKeys = new ArrayList<String>();
        categoryText.setText("已完成的作业");
        String endTime = "截止日期:" + homework.end_time_str;
        endTimeText.setText(endTime);
        // The raw value goes into rewardText, while the message divides by 100 using integer
        // division; for example, 250 shows "250" and a message of 2 coins, and 50 shows "50" and a
        // message of 0 coins.
        int rewardGold = homework.has_get_gold;
        rewardText.setText(String.valueOf(rewardGold));
        if (rewardGold == 0) {
            goldMessageText.setText("本次作业没有获得奖励");
        } else {
            goldMessageText.setText("本次作业你获得了" + (rewardGold / 100) + "智慧币");
        }
        teacherWordsText.setExpendMaxLines(2);
        teacherWordsText.setExpendClickView(teacherWordsText);
        if(!TextUtils.isEmpty(homework.hand_written_work_remark)){
            teacherWordsText.setVisibility(View.VISIBLE);
            // Html.fromHtml parses the whole string, so the coloured label and any markup in the
            // remark text are both rendered.
            teacherWordsText.setText(Html.fromHtml("<font color='#FFFDC4'>老师留言: </font>" + homework.hand_written_work_remark));
        }else{
            teacherWordsText.setVisibility(View.GONE);
        }

        readTexts = homework.read_text_list;
        reciteTexts = homework.recite_text_list;
        exercisesIds = homework.exercises_ids;
        wordsIds = homework.words_ids;

        // The paper section appears only when the content has non-whitespace text; its -2 key
        // becomes the footer row that shows the content and its finish state.
        if (homework.hand_written_work_content != null && !TextUtils.isEmpty(homework.hand_written_work_content.trim())) {
            itemKeys.add(TYPE_PAPER + "_-1");
            itemKeys.add(TYPE_PAPER + "_-2");
        }
        // Exercises and words each take one summary row, "_0", however many ids there are; that
        // row shows the count.
        if (exercisesIds != null && exercisesIds.length > 0) {
            itemKeys.add(TYPE_EXERCISES + "_-1");
            itemKeys.add(TYPE_EXERCISES + "_0");
        }
        if (readTexts != null && readTexts.size() > 0) {
            // The loop starts at -1 to put the header first, then adds one key per entry; for
            // example, three texts give 1_-1, 1_0, 1_1, 1_2.
            for (int i = -1; i < readTexts.size(); i++) {
                itemKeys.add(TYPE_READ_TEXT + "_" + i);
            }
        }
        if (wordsIds != null && wordsIds.length > 0) {
            itemKeys.add(TYPE_WORDS + "_-1");
            itemKeys.add(TYPE_WORDS + "_0");
        }
        if (reciteTexts != null && reciteTexts.size() > 0) {
            for (int i = -1; i < reciteTexts.size(); i++) {
                itemKeys.add(TYPE_RECITE_TEXT + "_" + i);
            }
        }

        // A new adapter is set on every load, and it reads itemKeys at call time, so it sees the
        // list that was just built.
        HistoryAdapter adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes onCreateView has already run loadData, so the list holds a HistoryAdapter;
        // rebinding the rows re-reads the finish flags from the entities, for example after
        // returning from a screen opened in onClick.
        HistoryAdapter adapter = (HistoryAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns itemKeys into rows and also serves as the click listener for the content area of each
     * non-paper row.
     */
    public class HistoryAdapter extends BaseAdapter implements View.OnClickListener{

        /**
         * 项目头部
         */
        public static final int TYPE_HEADER = 0;
        /**
         * Item
         */
        public static final int TYPE_ITEM = 1;
        /**
         * 项目尾部
         */
        public static final int TYPE_FOOTER = 2;

        LayoutInflater inflater;

        public HistoryAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public Object getItem(int position) {
            return getItemKey(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Uses only the part after the underscore: -1 gives a header, -2 a footer, anything
            // else an item; for example, "2_0" is an item and "5_-2" a footer.
            String key = itemKeys.get(position);
            int type = TYPE_ITEM;
            if (key.split("_")[1].equals("-1")) {//头部
                type = TYPE_HEADER;
            } else if (key.split("_")[1].equals("-2")) {
                type = TYPE_FOOTER;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the three values that getItemViewType returns (0 to 2), so ListView only
            // hands back a recycled view of the same type; that is what makes the getTag cast in
            // getView valid.
            return 3;
        }

        @Override
        public int getCount() {
            return itemKeys.size();
        }

        public String getItemKey(int position) {
            return itemKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            int type = getItemViewType(position);
            // A null view means nothing could be recycled: the layout for this row type is
            // inflated and its holder is stored as the tag for later reuse.
            if (view == null) {

                switch (type) {
                    case TYPE_HEADER:
                        holder = new ViewHolder();
                        view = inflater.inflate(R.layout.homework_ft_item_0, viewGroup, false);
                        ViewUtils.inject(holder, view);
                        view.setTag(holder);
                        break;
                    case TYPE_FOOTER:
                        holder = new ViewHolder();
                        view = inflater.inflate(R.layout.homework_ft_item_2, viewGroup, false);
                        ViewUtils.inject(holder, view);
                        view.setTag(holder);
                        break;
                    case TYPE_ITEM:
                        holder = new ViewHolder();
                        view = inflater.inflate(R.layout.homework_ft_item_1, viewGroup, false);
                        ViewUtils.inject(holder, view);
                        view.setTag(holder);
                        break;
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String itemKey = getItemKey(position);
            String[] parts = itemKey.split("_");
            int mainType = Integer.parseInt(parts[0]);
            int subType = Integer.parseInt(parts[1]);

            Drawable drawable;
            // A -1 sub-type sets the section title and its left icon; any other sub-type fills the
            // content text and finish state, and for read and recite texts it indexes the matching
            // list.
            switch (mainType) {
                case TYPE_READ_TEXT:
                    if(subType == -1){
                        holder.titleText.setText("熟读课文");
                        drawable = getResources().getDrawable(R.drawable.homework_read_text);
                        // setCompoundDrawables uses the drawable's bounds as they are, so without
                        // setBounds the icon would have zero size and not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleText.setCompoundDrawables(drawable, null, null, null);
                    }else{
                        ReadTextEntity readText = readTexts.get(subType);
                        // Shows the text name, two spaces, then its read count.
                        holder.contentText.setText(readText.name + "  " + readText.read_count);
                        if(readText.if_finished == 0){
                            holder.finishFlag.setVisibility(View.GONE);
                        }else{
                            holder.finishFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_EXERCISES:
                    if (subType == -1) {
                        holder.titleText.setText("做练习");
                        drawable = getResources().getDrawable(R.drawable.homework_do_exercises);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleText.setCompoundDrawables(drawable, null, null, null);

                    } else {
                        // Shows the number of exercise ids; for example, 12 ids show "12题".
                        holder.contentText.setText(exercisesIds.length + "题");
                        if(homework.if_exercises_finished == 0){
                            holder.finishFlag.setVisibility(View.GONE);
                        }else{
                            holder.finishFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_WORDS:
                    if (subType == -1) {
                        holder.titleText.setText("背单词");
                        drawable = getResources().getDrawable(R.drawable.homework_recite_words);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleText.setCompoundDrawables(drawable, null, null, null);

                    } else {
                        holder.contentText.setText(wordsIds.length + "个");
                        if(homework.if_word_finished == 0){
                            holder.finishFlag.setVisibility(View.GONE);
                        }else{
                            holder.finishFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_RECITE_TEXT:
                    if(subType == -1){
                        holder.titleText.setText("背课文");
                        drawable = getResources().getDrawable(R.drawable.homework_recite_text);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleText.setCompoundDrawables(drawable, null, null, null);
                    }else{
                        ReciteTextEntity reciteText = reciteTexts.get(subType);
                        holder.contentText.setText(reciteText.name);
                        if(reciteText.if_finished == 0){
                            holder.finishFlag.setVisibility(View.GONE);
                        }else{
                            holder.finishFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_PAPER:
                    if(subType == -1){
                        holder.titleText.setText("活动手册纸质作业");
                        drawable = getResources().getDrawable(R.drawable.homework_do_paper_work);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.titleText.setCompoundDrawables(drawable, null, null, null);
                    }else{
                        // An unfinished paper task shows finishButton instead of the flag; no
                        // click listener is attached to that button here.
                        holder.contentText.setText(homework.hand_written_work_content);
                        if(homework.if_hand_written_work_finished == 0){
                            holder.finishButton.setVisibility(View.VISIBLE);
                            holder.finishFlag.setVisibility(View.GONE);
                        }else{
                            holder.finishButton.setVisibility(View.GONE);
                            holder.finishFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }

            // Paper rows get no content click. Other rows tag their content layout with the row
            // key so onClick can recover the type and the index; the null check covers layouts
            // where injection left contentLayout empty.
            if (mainType != TYPE_PAPER) {
                if (holder.contentLayout != null) {
                    holder.contentLayout.setOnClickListener(this);
                    holder.contentLayout.setTag(getItemKey(position));
                }
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            // The tag is the item key that getView stored on the content layout.
            String[] parts = ((String)v.getTag()).split("_");
            int type = Integer.parseInt(parts[0]);
            int subType = Integer.parseInt(parts[1]);
            ReadTextEntity readText;
            switch (type) {
                case TYPE_READ_TEXT:
                    readText = readTexts.get(subType);
                    HomeworkBookActivity.start(getActivity(),readText,homework.home_work_id,false,readText.grade_id,readText.term);
                    break;
                case TYPE_EXERCISES:
                    if(exercisesIds == null || exercisesIds.length == 0){
                        showToast("暂无练习题");
                        break;
                    }
                    // The paper entity combines the exercise source, the homework id and its
                    // exercise score; the launcher also receives the exercise ids.
                    PaperEntity paperEntity = new PaperEntity(PaperSource.Homework_Exercise, homework.home_work_id,homework.exercises_score);
                    ExerciseLauncher.launch((AppActivity)getActivity(), paperEntity, homework.exercises_ids,null);
                    break;
                case TYPE_WORDS:
                    if(wordsIds == null || wordsIds.length == 0){
                        showToast("暂无单词题");
                        break;
                    }
                    HomeworkReciteWordsActivity.start(getActivity(), homework);
                    break;
                case TYPE_RECITE_TEXT:
                    ReciteTextEntity reciteText = reciteTexts.get(subType);
                    HomeworkBookActivity.start(getActivity(), reciteText,homework.home_work_id,false, reciteText.grade_id, reciteText.term);
                    break;
            }
        }

        /**
         * One holder class serves all three row layouts, and its fields are filled by id through
         * ViewUtils.inject.
         */
        class ViewHolder {
            @ViewInject(R.id.tv_title)
            TextView titleText;
            @ViewInject(R.id.rl_content)
            RelativeLayout contentLayout;
            @ViewInject(R.id.tv_content)
            TextView contentText;
            @ViewInject(R.id.iv_finish_flag)
            ImageView finishFlag;
            @ViewInject(R.id.tv_finish_flag)
            Button finishButton;
        }
    }

}

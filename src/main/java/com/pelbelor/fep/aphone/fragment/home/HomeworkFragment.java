/*
 * Shows one homework assignment: a header with deadline, reward, bonus text and teacher remark,
 * then a list of task rows for paper work, exercises, read texts, words and recite texts. initData
 * turns the HomeworkEntity from newInstance into string keys in itemKeys. HomeworkAdapter draws
 * rows and handles clicks by parsing each key back into a task type and an order. A row tap opens
 * the matching study screen or the exercise launcher. The paper-work button asks for confirmation
 * and sends a request; on success the entity is marked finished, the list is redrawn and a
 * HomeworkEvent is posted on EventBus.
 */
package com.pelbelor.fep.aphone.fragment.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.util.exercise.ExerciseLauncher;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;
import zhl.common.utils.statistics.StatisticsUtil;

/**
 * 作业详情展示Fragment
 */
public class HomeworkFragment extends BaseFragment implements RequestManager.RequestListener {

    /**
     * Stores the entity in the arguments bundle under "argument_0", the key onCreate reads back,
     * so it survives when the system recreates the fragment.
     */
    public static HomeworkFragment newInstance(HomeworkEntity homeworkEntity) {
        HomeworkFragment f = new HomeworkFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("argument_0", homeworkEntity);
        f.setArguments(arguments);
        return f;
    }

    private View rootView;
    public HomeworkEntity homeworkEntity;

    @ViewInject(R.id.list_view)
    private ListView listView;

    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;

    @ViewInject(R.id.tv_reward)
    private TextView rewardView;

    @ViewInject(R.id.tv_teacher_message)
    private TextView teacherMessageView;

    @ViewInject(R.id.tv_teacher_words)
    private TextView teacherWordsView;

    private HomeworkAdapter adapter;

    private View headerView;

    private List<ReadTextEntity> readTexts;

    private List<ReciteTextEntity> reciteTexts;

    private String[] wordIds;

    private String[] exerciseIds;

    /**
     * Rebuilds the header texts, the item keys and a new adapter from whatever homeworkEntity
     * holds now; the field is public, so a caller can change it first.
     */
    public void refresh() {
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built through newInstance; otherwise getArguments() has no
        // "argument_0" entry to cast.
        homeworkEntity = (HomeworkEntity) getArguments().getSerializable("argument_0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is cached across view recreation, so inflation, injection, listeners
        // and initData run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_homework_ft, container, false);
            ViewUtils.inject(this, rootView);

            // The header is inflated separately and injected into the same fragment, so
            // @ViewInject fields are resolved against both the root layout and the header layout.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.homework_listview_header, listView, false);
            ViewUtils.inject(this, headerView);

            initListeners();
            initData();
        } else {
            // A reused root may still be attached to its previous container, and a view can have
            // only one parent, so it is detached before being returned.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initListeners() {
        // The fragment itself handles the click, through its onClick switch on the view id.
        teacherWordsView.setOnClickListener(this);
    }

    /**
     * Ordered keys for the list rows, one per adapter position; getCount, getItemViewType and
     * getView all index into it.
     */
    private List<String> itemKeys;

    @Override
    public void initData() {
        // Skips everything if injection did not find the deadline view; the list is then never
        // given an adapter.
        if (endTimeView != null) {
            // A fresh list on each call, so repeated refreshes do not append duplicate rows.
            itemKeys = new ArrayList<>();
            endTimeView.setText("作业截止日期：" + homeworkEntity.end_time_str);
            rewardView.setText(String.valueOf(homeworkEntity.gold));

            if (!TextUtils.isEmpty(homeworkEntity.bonus_gold))
                teacherMessageView.setText(homeworkEntity.bonus_gold);
            else
                teacherMessageView.setVisibility(View.INVISIBLE);
            // The remark is capped at two lines here; onClick shows the full text in a dialog when
            // the view wraps past one line.
            teacherWordsView.setMaxLines(2);
            if(TextUtils.isEmpty(homeworkEntity.hand_written_work_remark)) {
                teacherWordsView.setVisibility(View.GONE);
            } else{
                teacherWordsView.setVisibility(View.VISIBLE);
                teacherWordsView.setText(Html.fromHtml("<font color='#B0AF90'>老师留言: </font>" + homeworkEntity.hand_written_work_remark.trim()));
            }

            // These are copied into fields so the adapter and its click handler read the same
            // lists that the keys were built from.
            readTexts = homeworkEntity.read_text_list;
            reciteTexts=homeworkEntity.recite_text_list;
            exerciseIds = homeworkEntity.exercises_ids;
            wordIds = homeworkEntity.words_ids;

            // 每个条目的key为"类型_序号"，序号-1为标题，-2为纸质作业的附加条目
            if (!TextUtils.isEmpty(homeworkEntity.hand_written_work_content)) {
                itemKeys.add("5_-1");
                itemKeys.add("5_-2");
            }

            if (exerciseIds != null && exerciseIds.length > 0) {
                itemKeys.add("2_-1");
                itemKeys.add("2_0");
            }

            // Read texts get a title key plus one key per entry. For example, with paper content,
            // 3 exercise ids, 2 read texts, no words and 1 recite text, itemKeys becomes 5_-1,
            // 5_-2, 2_-1, 2_0, 1_-1, 1_0, 1_1, 4_-1, 4_0, which is 9 rows.
            if (readTexts != null && readTexts.size() > 0) {
                for (int i = -1; i < readTexts.size(); i++) {
                    itemKeys.add("1_" + i);
                }
            }

            // Words, like exercises, get one summary row keyed 0 rather than a row per id, because
            // the row shows only the count.
            if (wordIds != null && wordIds.length > 0) {
                itemKeys.add("3_-1");
                itemKeys.add("3_0");
            }

            if (reciteTexts != null && reciteTexts.size() > 0) {
                for (int i = -1; i < reciteTexts.size(); i++) {
                    itemKeys.add("4_" + i);
                }
            }

            // Removing first keeps a second initData call from adding the same header view twice.
            listView.removeHeaderView(headerView);
            listView.addHeaderView(headerView);
            adapter = new HomeworkAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_teacher_words:
                // The dialog appears only when the remark wraps to more than one line; a one-line
                // remark is already fully visible.
                if (((TextView) view).getLineCount() > 1) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                    confirmDialog.setTitle("老师留言");
                    confirmDialog.setMessage(homeworkEntity.hand_written_work_remark);

                    confirmDialog.show();
                    confirmDialog.setCanceledOnTouchOutside(true);
                    confirmDialog.setCancelable(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every visible row is rebound from the current entity fields, which may have changed
        // while another screen was in front.
        adapter.notifyDataSetChanged();
    }


    /**
     * Holds no data of its own: every row is derived from the fragment's itemKeys and the lists
     * and entity they point into.
     */
    public class HomeworkAdapter extends BaseAdapter implements View.OnClickListener {
        LayoutInflater inflater;
        /**
         * These view-type values are the ones getItemViewType returns and getViewTypeCount must
         * cover, so they stay within 0 to 2.
         */
        static final int TYPE_HEADER = 0x00;
        static final int TYPE_ITEM = 0x01;
        static final int TYPE_FOOTER = 0x02;

        public HomeworkAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            String key = itemKeys.get(position);
            // The part after the underscore is the order. For example, "1_-1" gives TYPE_HEADER,
            // "5_-2" gives TYPE_FOOTER, and "1_0" or "2_0" gives TYPE_ITEM.
            if (key.split("_")[1].equals("-1")) {
                return TYPE_HEADER;
            } else {
                if (key.split("_")[1].equals("-2")) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            }
        }

        @Override
        public int getCount() {
            return itemKeys.size();
        }

        public String getItemKey(int position) {
            return itemKeys.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemKey(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(position);

            // ListView passes back only a recycled view of the same view type, so a reused view's
            // holder always matches the layout for this position.
            if (convertView == null) {
                switch (type) {
                    case TYPE_HEADER:
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.homework_ft_item_0, parent, false);
                        ViewUtils.inject(holder, convertView);
                        break;

                    case TYPE_FOOTER:
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.new_homework_ft_item_2, parent, false);
                        ViewUtils.inject(holder, convertView);
                        break;

                    case TYPE_ITEM:
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.new_homework_ft_item_1, parent, false);
                        ViewUtils.inject(holder, convertView);
                        break;

                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The first part selects the task type from the constants at the end of the class, and
            // the second is -1 for a title, -2 for the paper row, or an index of 0 or more.
            String key = getItemKey(position);
            String[] contents = key.split("_");
            int id = Integer.parseInt(contents[0]);
            int order = Integer.parseInt(contents[1]);

            switch (id) {
                case TYPE_READ:
                    if(order == -1) {
                        holder.titleView.setText("熟读以下课文");
                        // setCompoundDrawables does not size the drawable itself, so bounds are
                        // set from its minimum size or the icon would not be drawn.
                        Drawable dp = getResources().getDrawable(R.drawable.homework_read_text);
                        dp.setBounds(0, 0, dp.getMinimumWidth(), dp.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(dp, null, null, null);
                    } else {
                        // Order indexes readTexts directly; initData created orders from 0 to size
                        // minus 1.
                        ReadTextEntity rentity = readTexts.get(order);
                        holder.contentView.setText(rentity.name + "  " + rentity.read_count);
                        if (rentity.if_finished == 0) {
                            holder.finishFlagView.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_EXERCISE:
                    if(order == -1) {
                        holder.titleView.setText("活动手册电子作业");
                        Drawable dp = getResources().getDrawable(R.drawable.homework_do_exercises);
                        dp.setBounds(0, 0, dp.getMinimumWidth(), dp.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(dp, null, null, null);
                    } else {
                        // Shows the number of ids, not the individual exercises; for example, 3
                        // ids display as "3题".
                        holder.contentView.setText(exerciseIds.length + "题");

                        if (homeworkEntity.if_exercises_finished == 0) {
                            holder.finishFlagView.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_WORD:
                    if(order == -1) {
                        holder.titleView.setText("背诵以下单词");
                        Drawable dp = getResources().getDrawable(R.drawable.homework_recite_words);
                        dp.setBounds(0, 0, dp.getMinimumWidth(), dp.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(dp, null, null, null);
                    } else {
                        // As with exercises, only the word count is shown, and completion comes
                        // from a single entity flag.
                        holder.contentView.setText(wordIds.length + "个");

                        if (homeworkEntity.if_word_finished == 0) {
                            holder.finishFlagView.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case TYPE_RECITE:

                    if(order == -1) {
                        holder.titleView.setText("背诵以下课文");
                        Drawable dp = getResources().getDrawable(R.drawable.homework_recite_text);
                        dp.setBounds(0, 0, dp.getMinimumWidth(), dp.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(dp, null, null, null);
                    } else {
                        ReciteTextEntity rentity = reciteTexts.get(order);
                        holder.contentView.setText(rentity.name);
                        if (rentity.if_finished == 0) {
                            holder.finishFlagView.setVisibility(View.GONE);
                        } else {
                            holder.finishFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TYPE_PAPER:
                    // Paper work has no index-based rows, so the else branch handles its "5_-2"
                    // row.
                    if(order == -1) {
                        holder.titleView.setText("活动手册纸质作业");
                        Drawable dp = getResources().getDrawable(R.drawable.homework_do_paper_work);
                        dp.setBounds(0, 0, dp.getMinimumWidth(), dp.getMinimumHeight());
                        holder.titleView.setCompoundDrawables(dp, null, null, null);
                    } else {
                        holder.contentView.setText(homeworkEntity.hand_written_work_content.trim());

                        // The finish button is offered only while the paper work is unfinished;
                        // once finished, it is replaced by the finish flag.
                        if (homeworkEntity.if_hand_written_work_finished == 0) {
                            holder.finishButton.setVisibility(View.VISIBLE);
                            holder.finishFlagView.setVisibility(View.GONE);
                        } else {
                            holder.finishButton.setVisibility(View.GONE);
                            holder.finishFlagView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Non-paper rows open their task by tapping the content area. The key is stored as the
            // tag so onClick can recover the type and order without knowing the position. Layouts
            // without rl_content leave this field null and are skipped.
            if(TYPE_PAPER != id) {
                if(holder.contentLayout != null) {
                    holder.contentLayout.setOnClickListener(this);
                    holder.contentLayout.setTag(getItemKey(position));
                }
            }

            // Paper rows react only through the finish button, not the whole row.
            if(id == TYPE_PAPER){
                if(holder.finishButton != null) {
                    holder.finishButton.setTag(getItemKey(position));
                    holder.finishButton.setOnClickListener(this);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Every view that gets this listener carries its item key as its tag, set in getView.
            String key = (String) v.getTag();
            String[] contents = key.split("_");
            int id = Integer.parseInt(contents[0]);
            int order = Integer.parseInt(contents[1]);
            switch (id) {
                case TYPE_READ:
                    ReadTextEntity rentity = readTexts.get(order);
                    // 除当前课文外其余均已完成时，当前课文为最后一项
                    boolean islast = true;
                    for(ReadTextEntity readTextEntity : readTexts) {
                        if(readTextEntity.id != rentity.id && readTextEntity.if_finished == 0) {
                            islast = false;
                            break;
                        }
                    }
                    HomeworkBookActivity.start(getActivity(), rentity, homeworkEntity.home_work_id, islast, rentity.grade_id, rentity.term);
                    break;
                case TYPE_EXERCISE:
                    // Same shape as the word case below: with no ids, a toast is shown and nothing
                    // is launched.
                    if (exerciseIds == null || exerciseIds.length == 0) {
                        showToast("暂无练习题");
                        return;
                    }

                    // Wraps the homework id and exercise score as a homework-exercise paper, then
                    // hands it and the id array to ExerciseLauncher; the fourth argument is passed
                    // as null.
                    PaperEntity paperEntity = new PaperEntity(PaperSource.Homework_Exercise, homeworkEntity.home_work_id, homeworkEntity.exercises_score);
                    ExerciseLauncher.launch((AppActivity) getActivity(), paperEntity, homeworkEntity.exercises_ids, null);
                    break;
                case TYPE_WORD:
                    if (wordIds == null || wordIds.length == 0) {
                        showToast("暂无单词题");
                        return;
                    }

                    HomeworkReciteWordsActivity.start(getActivity(), homeworkEntity);
                    break;
                case TYPE_RECITE:
                    // Same rule as the read case: the entry counts as last when every other recite
                    // text with a different id is finished.
                    ReciteTextEntity reciteEntity = reciteTexts.get(order);
                    boolean isLastRecite = true;
                    for(ReciteTextEntity reciteTextEntity : reciteTexts) {
                        if(reciteTextEntity.id != reciteEntity.id && reciteTextEntity.if_finished == 0) {
                            isLastRecite = false;
                            break;
                        }
                    }
                    HomeworkBookActivity.start(getActivity(), reciteEntity, homeworkEntity.home_work_id, isLastRecite, reciteEntity.grade_id, reciteEntity.term);
                    break;
                case TYPE_PAPER:
                    // Already finished paper work needs no confirmation or request.
                    if(homeworkEntity.if_hand_written_work_finished == 1)
                        return;

                    // Only one confirmation dialog is kept in the shared field, because both
                    // button listeners dismiss whatever that field holds.
                    if(dialog != null)
                        dialog.dismiss();
                    dialog = new ConfirmDialog(getActivity());
                    dialog.setMessage("此操作会把本次活动手册上的纸质作业标记为已完成，确认已经完成该作业了吗？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading indicator is hidden again in both onRequestFinished and
                            // onRequestError.
                            showLoading();
                            // The fragment is the request listener, so the outcome arrives in
                            // onRequestFinished or onRequestError.
                            executeRequest(RequestFactory.create(176, homeworkEntity.home_work_id), HomeworkFragment.this);
                            dialog.dismiss();
                        }
                    }).show();
                    break;
                default:
                    break;
            }
        }

        /**
         * ViewInject fills only the ids found in the inflated layout, so fields absent from a
         * given row layout stay null. That is why getView checks contentLayout and finishButton
         * before using them.
         */
        class ViewHolder {
            @ViewInject(R.id.tv_title)
            TextView titleView;

            @ViewInject(R.id.rl_content)
            RelativeLayout contentLayout;

            @ViewInject(R.id.tv_content)
            TextView contentView;

            @ViewInject(R.id.iv_finish_flag)
            ImageView finishFlagView;

            @ViewInject(R.id.tv_finish_flag)
            Button finishButton;
        }
    }

    //1-朗读，2-练习，3-背词，4-背课文
    private static final int TYPE_READ = 1;
    private static final int TYPE_EXERCISE = 2;
    private static final int TYPE_WORD = 3;
    private static final int TYPE_RECITE = 4;
    private static final int TYPE_PAPER = 5;
    private boolean enabled = true;
    /**
     * Shared between the paper-row click handler and its button listeners.
     */
    private ConfirmDialog dialog;
    private PopupWindow popupWindow;
    private TextView titleView;

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult response) {
        // Runs first, whatever the outcome, so the loading indicator never stays up.
        hideLoading();
        if(response.isSuccess()) {
            // The only request this fragment sends is the paper-work completion, so success sets
            // the paper flag locally and redraws, which hides the finish button. The event tells
            // other subscribers which homework's paper work is now done.
            homeworkEntity.if_hand_written_work_finished = 1;
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new HomeworkEvent(HomeworkEvent.HomeworkEventType.Homework_write, homeworkEntity.home_work_id, 1));
        } else {
            // On a failed response the flag is left unchanged, so the button stays available for
            // another try.
            showToast(response.getMessage());
        }
    }

    @Override
    public void onRequestError(Request request, String message, Exception exception) {
        // On a transport error the loading indicator is hidden and the message is shown as a
        // toast, with no change to the entity.
        hideLoading();
        showToast(message);
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    @Override
    public void reportPageView() {
        super.reportPageView();

        // The page name is built from the deadline text, which initData sets with its fixed
        // prefix, with "的作业" appended. Nothing is tracked when that text is empty.
        String title = endTimeView.getText().toString().trim();
        if(!TextUtils.isEmpty(title)) {
            StatisticsUtil.getInstance().track(new String[]{"pageName", title + "的作业"});
        }
    }
}

/*
 * onCreateView builds the list once and fetches the lessons with request 105. Each answer is
 * merged with the lessons stored for the user through LessonManager, and LessonAdapter shows them
 * from the shared lessons list. Tapping an unlocked lesson sends request 106 for its sentences.
 * New sentences are saved through SentenceDao, and the audio of every stored sentence goes to
 * StandardAudioLoader, which opens SpeakingPracticeActivity. The billboard link in each row
 * reaches onClick with the row position as its tag.
 */
package com.pelbelor.fep.aphone.fragment.study;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.study.SpeakingBillboardActivity;
import com.pelbelor.fep.aphone.activity.study.SpeakingPracticeActivity;
import com.pelbelor.fep.aphone.dao.LessonManager;
import com.pelbelor.fep.aphone.dao.SentenceDao;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zhl.common.base.BaseFragment;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * 口语课程列表: the lessons of the pupil's grade and volume with their stars; a lesson opens its practice once its
 * sentences and their standard audio are on the device.
 */
public class LessonFragment extends BaseFragment implements RequestManager.RequestListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_lesson_list)
    private ListView listView;

    /**
     * Kept across view recreation, so the layout is inflated and wired only on the first
     * onCreateView; a non-null value also tells refresh that the adapter exists.
     */
    private View rootView;
    /**
     * Cleared and refilled in place on each answer to request 105; row positions and billboard
     * tags index into it.
     */
    private final ArrayList<SpokenLessonEntity> lessons = new ArrayList<SpokenLessonEntity>();
    private LessonAdapter adapter;

    public static LessonFragment newInstance() {
        return new LessonFragment();
    }

    /**
     * Skips loading before the first onCreateView, because the answer to request 105 calls
     * notifyDataSetChanged on the adapter created there.
     */
    public void refresh() {
        if (rootView != null) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is detached from its old parent, because Android will not
        // add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lesson_ft, container, false);
            ViewUtils.inject(this, rootView);
            adapter = new LessonAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        loadData();
        return rootView;
    }

    @Override
    public void loadData() {
        // Grade and volume are read from the current user at call time.
        executeRequestWithLoading(RequestFactory.create(105, OwnApplication.getUser().grade_id,
                OwnApplication.getUser().volume), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpokenLessonEntity lesson = lessons.get(position);
        // A locked lesson only gets a toast saying it is not unlocked yet; no request is sent.
        if (lesson.isLock) {
            showToast("该课程还未解锁");
            return;
        }
        // The lesson id is the request's only argument, and onRequestFinished reads it back from
        // getArgs()[0].
        executeRequestWithLoading(RequestFactory.create(106, lesson.lesson_id), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_lesson_billboard) {
            SpeakingBillboardActivity.start(getActivity(), lessons.get((Integer) v.getTag()));
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        // Answers that arrive after the fragment has left its activity are dropped, since toasts
        // and the practice screen need an activity.
        if (getActivity() == null) {
            return;
        }
        if (result == null || !result.isSuccess()) {
            showToast(result == null ? "网络请求失败" : result.getMessage());
            return;
        }
        long uid = OwnApplication.getUserId();
        // Any other type is taken as the answer to request 106, the only other request this
        // fragment sends.
        if (request.getRequestType() == 105) {
            lessons.clear();
            for (SpokenLessonEntity lesson : (List<SpokenLessonEntity>) result.getData()) {
                lesson.uid = uid;
                // Merges with the stored lesson: its _id is carried over and the higher star wins.
                // For example, server 1 and local 3 keep 3, and server 2 and local 0 keep 2.
                SpokenLessonEntity local = LessonManager.getInstance().getLesson(lesson.lesson_id, uid);
                if (local != null) {
                    lesson._id = local._id;
                    lesson.star = Math.max(lesson.star, local.star);
                }
                LessonManager.getInstance().update(lesson);
                lessons.add(lesson);
            }
            adapter.notifyDataSetChanged();
        } else {
            int lessonId = (Integer) request.getArgs()[0];
            // The stored sentences are read once, before the loop, and only ids missing from them
            // are saved; a sentence already stored keeps its stored fields.
            List<SpokenSentenceEntity> stored = SentenceDao.getInstance().getSentences(lessonId, uid);
            for (SpokenSentenceEntity sentence : (List<SpokenSentenceEntity>) result.getData()) {
                sentence.uid = uid;
                sentence.lesson_id = lessonId;
                if (!contains(stored, sentence.sentence_id)) {
                    SentenceDao.getInstance().save(sentence);
                }
            }
            // The list is read again after saving, so the audio covers stored and new sentences
            // alike, including stored ones the server no longer lists.
            downloadAudio(lessonId, SentenceDao.getInstance().getSentences(lessonId, uid));
        }
    }

    private static boolean contains(List<SpokenSentenceEntity> sentences, int sentenceId) {
        for (SpokenSentenceEntity sentence : sentences) {
            if (sentence.sentence_id == sentenceId) {
                return true;
            }
        }
        return false;
    }

    private void downloadAudio(final int lessonId, List<SpokenSentenceEntity> sentences) {
        // Keyed by audio id in sentence order; two sentences with the same audio id give one entry
        // holding the later url.
        Map<Long, String> urls = new LinkedHashMap<Long, String>();
        for (SpokenSentenceEntity sentence : sentences) {
            urls.put(sentence.standard_audio_id, sentence.standard_audio_url);
        }
        // The runnable runs on the main thread only when every missing file has downloaded and the
        // fragment still has an activity.
        StandardAudioLoader.load(this, urls, new Runnable() {
            @Override
            public void run() {
                SpeakingPracticeActivity.start(getActivity(), lessonId);
            }
        });
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
        showToast("网络请求失败");
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    private class LessonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return lessons.get(position).lesson_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder and the billboard listener are set up once per new row view; recycled
            // rows reuse both.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_ft_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.billboardView.setOnClickListener(LessonFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SpokenLessonEntity lesson = lessons.get(position);
            holder.nameView.setText(lesson.name);
            holder.remarkView.setText(lesson.remark);
            holder.starsView.setRating(lesson.star);
            // Set both ways, because a recycled row may still show the lock state of another
            // lesson.
            holder.lockView.setVisibility(lesson.isLock ? View.VISIBLE : View.GONE);
            if (lesson.image_url != null) {
                holder.imageView.setImageURI(Uri.parse(lesson.image_url));
            }
            // Rewritten on every bind, because a recycled row moves to new positions; onClick
            // reads it.
            holder.billboardView.setTag(position);
            return convertView;
        }
    }

    class ViewHolder {
        @ViewInject(R.id.sdv_lesson_image)
        SimpleDraweeView imageView;
        @ViewInject(R.id.tv_lesson_name)
        TextView nameView;
        @ViewInject(R.id.tv_lesson_remark)
        TextView remarkView;
        @ViewInject(R.id.rb_lesson_stars)
        RatingBar starsView;
        @ViewInject(R.id.tv_lesson_lock)
        TextView lockView;
        @ViewInject(R.id.tv_lesson_billboard)
        TextView billboardView;
    }
}

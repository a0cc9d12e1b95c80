/*
 * Request 112, sent without arguments, fetches the scenes. Each scene is merged with the copy
 * SpokenSceneManager stores for the user, and SceneAdapter then shows it from the shared scenes
 * list. Tapping any scene sends request 113. New sentences are saved through LessonDao, and the
 * audio of the sentences in the answer goes to StandardAudioLoader, which opens
 * SpeakingScenePracticeActivity. The billboard link in each row reaches onClick with its row
 * position as the tag.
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
import com.pelbelor.fep.aphone.activity.study.SpeakingSceneBillboardActivity;
import com.pelbelor.fep.aphone.activity.study.SpeakingScenePracticeActivity;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.dao.SpokenSceneManager;
import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;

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
 * 情景对话列表
 */
public class SceneFragment extends BaseFragment implements RequestManager.RequestListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_scene_list)
    private ListView listView;

    /**
     * Kept across view recreation, so inflation and wiring happen once; a non-null value also
     * tells refresh that the adapter exists.
     */
    private View rootView;
    /**
     * Cleared and refilled in place on each answer to request 112; row positions and billboard
     * tags index into it.
     */
    private final ArrayList<SpokenSceneEntity> scenes = new ArrayList<SpokenSceneEntity>();
    private SceneAdapter adapter;

    public static SceneFragment newInstance() {
        return new SceneFragment();
    }

    /**
     * Skips loading before the first onCreateView, because the answer to request 112 needs the
     * adapter made there.
     */
    public void refresh() {
        if (rootView != null) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls detach the kept view from its old parent, since Android will not add a view
        // that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.scene_ft, container, false);
            ViewUtils.inject(this, rootView);
            adapter = new SceneAdapter();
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
        executeRequestWithLoading(RequestFactory.create(112), this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // There is no lock check: every scene sends request 113 with its scene id as the only
        // argument, read back from getArgs()[0].
        executeRequestWithLoading(RequestFactory.create(113, scenes.get(position).scene_id), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_scene_billboard) {
            // The tag is the row position set in getView.
            SpeakingSceneBillboardActivity.start(getActivity(), scenes.get((Integer) v.getTag()));
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        // Answers that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        // A null result shows a network failure toast; a failed one shows the server's message.
        if (result == null || !result.isSuccess()) {
            showToast(result == null ? "网络请求失败" : result.getMessage());
            return;
        }
        long uid = OwnApplication.getUserId();
        // Anything else is the answer to request 113, the only other request sent here.
        if (request.getRequestType() == 112) {
            scenes.clear();
            for (SpokenSceneEntity scene : (List<SpokenSceneEntity>) result.getData()) {
                scene.uid = uid;
                SpokenSceneEntity local = SpokenSceneManager.getInstance().getScene(scene.scene_id, uid);
                // The stored star is kept only when higher. For example, server 2 and local 3 give
                // 3, server 3 and local 1 keep 3, and equal stars change nothing.
                if (local != null && local.star > scene.star) {
                    scene.star = local.star;
                }
                SpokenSceneManager.getInstance().update(scene);
                scenes.add(scene);
            }
            adapter.notifyDataSetChanged();
        } else {
            int sceneId = (Integer) request.getArgs()[0];
            List<SpokenSceneSentenceEntity> sentences = (List<SpokenSceneSentenceEntity>) result.getData();
            // Read once before the loop; a null list means nothing is stored, so every sentence is
            // saved.
            List<SpokenSceneSentenceEntity> stored = LessonDao.getInstance().getSentences(sceneId, uid);
            for (SpokenSceneSentenceEntity sentence : sentences) {
                sentence.uid = uid;
                sentence.scene_id = sceneId;
                // Only ids missing from the stored list are saved; stored sentences keep their
                // stored fields.
                if (stored == null || !contains(stored, sentence.sentence_id)) {
                    LessonDao.getInstance().saveSentence(sentence);
                }
            }
            // The audio comes from the server's list as answered, not from a re-read of LessonDao,
            // so stored sentences the server no longer lists are not fetched.
            downloadAudio(sceneId, sentences);
        }
    }

    private static boolean contains(List<SpokenSceneSentenceEntity> sentences, int sentenceId) {
        for (SpokenSceneSentenceEntity sentence : sentences) {
            if (sentence.sentence_id == sentenceId) {
                return true;
            }
        }
        return false;
    }

    private void downloadAudio(final int sceneId, List<SpokenSceneSentenceEntity> sentences) {
        // Keyed by audio id in sentence order; a repeated id keeps one entry with the later url.
        Map<Long, String> urls = new LinkedHashMap<Long, String>();
        for (SpokenSceneSentenceEntity sentence : sentences) {
            urls.put(sentence.standard_audio_id, sentence.standard_audio_url);
        }
        // The runnable runs on the main thread only if every missing file has downloaded and an
        // activity is still attached.
        StandardAudioLoader.load(this, urls, new Runnable() {
            @Override
            public void run() {
                SpeakingScenePracticeActivity.start(getActivity(), sceneId);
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

    private class SceneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scenes.size();
        }

        @Override
        public Object getItem(int position) {
            return scenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return scenes.get(position).scene_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder and the billboard listener are set once per new row view and reused when
            // the view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_ft_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                holder.billboardView.setOnClickListener(SceneFragment.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SpokenSceneEntity scene = scenes.get(position);
            holder.nameView.setText(scene.name);
            holder.remarkView.setText(scene.remark);
            holder.starsView.setRating(scene.star);
            if (scene.image_url != null) {
                holder.imageView.setImageURI(Uri.parse(scene.image_url));
            }
            // Rewritten on every bind, since a recycled row moves between positions.
            holder.billboardView.setTag(position);
            return convertView;
        }
    }

    class ViewHolder {
        @ViewInject(R.id.sdv_scene_image)
        SimpleDraweeView imageView;
        @ViewInject(R.id.tv_scene_name)
        TextView nameView;
        @ViewInject(R.id.tv_scene_remark)
        TextView remarkView;
        @ViewInject(R.id.rb_scene_stars)
        RatingBar starsView;
        @ViewInject(R.id.tv_scene_billboard)
        TextView billboardView;
    }
}

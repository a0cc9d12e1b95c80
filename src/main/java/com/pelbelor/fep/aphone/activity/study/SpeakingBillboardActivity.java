/*
 * Shows the ranking board for one spoken lesson and plays recorded answers from it through one
 * shared AudioPlayer. onCreate reads the lesson from the intent and the user's stored result, asks
 * the server for the board (request 109), then builds the header and the list. When the reply
 * arrives, onRequestFinished fills the header texts and the rows. The header arc plays a whole
 * answer, either the user's cached recordings or the board's server audio, and each row's arc
 * plays that row's audio. Both play segment by segment, starting the next file from the completion
 * callback, while playingIndex, elapsedMs and totalMs tell the play methods, the adapter and the
 * progress listener what is playing and how far it has got.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.dao.SpokenResultManager;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.BillboardEntity;
import com.pelbelor.fep.aphone.entity.BillboardItemEntity;
import com.pelbelor.fep.aphone.entity.SpokenEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.CacheCleaner;

import java.text.DecimalFormat;
import java.util.ArrayList;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

/**
 * Listens for the board request (109) and the like request (110). Only a successful board reply
 * updates the screen; any reply closes the loading dialog.
 */
public class SpeakingBillboardActivity extends BaseActivity implements RequestManager.RequestListener
{

    /**
     * These fields are filled by ViewUtils.inject, first in onCreate and again in initHeader
     * against the inflated header view.
     */
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.lv_billboard_list)
    private ListView listView;
    @ViewInject(R.id.sdv_billbord_image)
    private SimpleDraweeView billboardImage;
    @ViewInject(R.id.sdv_billbord_header_icon)
    private SimpleDraweeView headerIcon;
    @ViewInject(R.id.ib_billbord_header_icon)
    private ProgressArc headerArc;
    @ViewInject(R.id.tv_billbord_header_sort)
    private TextView sortView;
    @ViewInject(R.id.tv_billbord_header_score)
    private TextView scoreView;
    @ViewInject(R.id.v_billbord_header_cutline)
    private View cutlineView;
    @ViewInject(R.id.tv_billbord_header_tips)
    private TextView tipsView;

    /**
     * Built in initViews. onRequestFinished, the like listener and the progress listener call
     * notifyDataSetChanged on it.
     */
    private BillboardAdapter adapter;
    private SpokenLessonEntity lesson;
    /**
     * The user's locally stored result for this lesson, or null. Its top_score, compared with the
     * board score, decides whether the user's own recordings are played.
     */
    private SpokenResultEntity selfResult;
    /**
     * Server reply to request 109, null until it arrives. playAll and togglePlay read its audio
     * lists only when selfBest is false.
     */
    private BillboardEntity billboard;
    /**
     * Rows shown by the adapter. Positions in this list are the row buttons' tags and the
     * non-negative values of playingIndex.
     */
    private ArrayList<BillboardItemEntity> items = new ArrayList<BillboardItemEntity>();
    /**
     * What is playing: -1 means nothing, -2 means the header (matching the header arc's tag), and
     * 0 or more means the row at that position. It is package-private because
     * BillboardPlayerListener reads it.
     */
    int playingIndex = -1;
    /**
     * Starts true, so the header plays the cached recordings if it is tapped before the board
     * reply arrives. onRequestFinished then sets it from the score match and the file checks.
     */
    private boolean selfBest = true;
    /**
     * Cached file paths of the user's best recording for each sentence, in sentence order.
     * topAudioSpanTimes holds their durations at the same index. Both stay null when the stored
     * result has no sentence results.
     */
    private ArrayList<String> scorePaths;
    private ArrayList<Integer> topAudioSpanTimes;
    /**
     * Gates the header arc and the score texts. It is set first from the stored result, then
     * overwritten by whether the board carries audio.
     */
    private Boolean hasAudio = false;
    /**
     * Sum of the durations of the segments before the current one. Progress is (elapsedMs +
     * position in the current file) / totalMs, where totalMs is the sum over all segments.
     */
    int elapsedMs = 0;
    int totalMs = 0;
    /**
     * Segment index from which togglePlay restarts header playback after it has finished.
     */
    int resumePosition = 0;
    /**
     * Obtained from AudioPlayer.getInstance() in initViews. It is paused in onPause, then stopped
     * and released in onDestroy.
     */
    AudioPlayer player;
    private AudioPlayer.PlayerListener playerListener;
    /**
     * Arc that currently shows playback state. getView reassigns it when the playing row is
     * rebound, because recycled list views can move that row onto another button.
     */
    ProgressArc currentView;
    Thread playbackThread;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_billboard_activity);
        ViewUtils.inject(this);
        // loadData must run before initViews, because initHeader reads lesson and selfResult to
        // choose the cover image and the score text.
        loadData();
        initViews();
    }

    @Override
    public void initViews()
    {
        // Registers the progress listener on the shared player. Each play call also passes its own
        // listener, which handles preparation, completion and errors.
        player = AudioPlayer.getInstance();
        playerListener = new BillboardPlayerListener(this);
        player.setListener(playerListener);
        backView.setOnClickListener(this);
        // Inflated with the list as parent but not attached, then added as the list's header, so
        // the adapter's positions count rows only.
        View headerView = getLayoutInflater().inflate(R.layout.speaking_billboard_header, listView, false);
        initHeader(headerView);
        // The header is added before setAdapter, an order that older Android versions require.
        listView.addHeaderView(headerView);
        adapter = new BillboardAdapter();
        listView.setAdapter(adapter);
    }

    private void initHeader(View headerView)
    {
        // Injects the header fields. Until this runs, headerArc, scoreView and the other header
        // views are null.
        ViewUtils.inject(this, headerView);
        headerArc.setIntervalDP(0);
        headerArc.setLineWidthDP(2);
        // Tag -2 marks the header. playAll sets playingIndex to -2, and the play methods show the
        // pause icon only on an arc whose tag equals playingIndex.
        headerArc.setTag(-2);

        if (lesson != null)
        {
            billboardImage.setImageURI(Uri.parse(lesson.image_url));
        }

        // 如果有头像，设置用户头像
        if(!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url)) headerIcon.setImageURI(AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url));
        // 如果没有头像，使用默认头像
        else headerIcon.setImageURI(AvatarUrlUtil.getResourceUri(R.drawable.default_head));

        if (selfResult != null)
        {
            // Shows the stored top score divided by 100 under a "top score" label. It is replaced
            // by the board's score once a reply with audio arrives.
            scoreView.setText(Html.fromHtml("最高分<br><b><font color=\"#FF6C00\"><big>"
                    + selfResult.top_score / 100 + "</big>分</b></font>"));
            headerArc.setForegroundResource(R.drawable.forum_btn_play);
        }
        else
        {
            // With no stored result, the tip is shown in place of a score.
            tipsView.setVisibility(View.VISIBLE);
        }

        // The rank text and the divider stay hidden until the board reply arrives with audio.
        cutlineView.setVisibility(View.GONE);
        sortView.setVisibility(View.GONE);
        headerArc.setOnClickListener(this);
        scoreView.setOnClickListener(this);
        sortView.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        // The lesson is passed by start(). If it is missing, nothing is loaded and no request is
        // sent, so the list stays empty.
        lesson = (SpokenLessonEntity) getIntent().getSerializableExtra("lessonEntity");

        if (lesson != null)
        {
            selfResult = SpokenResultManager.getInstance().getResult(lesson.lesson_id, OwnApplication.getUserId());
            // Header playback needs at least one sentence result. Each one adds a segment path and
            // its duration at the same index.
            if (selfResult != null && null != selfResult.em_sentence_results && selfResult.em_sentence_results.size()!=0)
            {
                scorePaths = new ArrayList<String>();
                topAudioSpanTimes = new ArrayList<Integer>();
                for (SpokenEmSentenceEntity item : selfResult.em_sentence_results)
                {
                    scorePaths.add(item.top_score_path);
                    topAudioSpanTimes.add(item.top_audio_span_time);
                }
                hasAudio = true;
            }else
                hasAudio = false;

            // Request 109 asks for the board, and its reply comes back to onRequestFinished
            // through this listener.
            executeRequest(RequestFactory.create(109, lesson.lesson_id), this);
        }
    }

    @Override
    public void onPause()
    {
        // Only pauses, so togglePlay can later resume from the same place.
        player.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        player.stop();
        player.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_back:
                finish();
                break;

            case R.id.ib_billbord_header_icon:
                // Tapping the header while it plays pauses or resumes it. Otherwise, any row
                // playback is stopped and the header starts from its first segment.
                if (hasAudio)
                {
                    if (playingIndex == -2)
                    {
                        togglePlay();
                    }
                    else
                    {
                        playAll(v);
                    }
                }
                break;

            case R.id.ib_billboard_icon:
                // getView sets this tag to the row position on every bind.
                Integer position = (Integer) v.getTag();
                // Tapping the same row again pauses or resumes it. Tapping another row stops the
                // current audio and starts that row.
                if (playingIndex == position)
                {
                    togglePlay();
                }
                else
                {
                    playItem(v);
                }
                break;
            // The score and rank texts open the sentence results screen for the stored result, but
            // only while the header plays the user's own recordings.
            case R.id.tv_billbord_header_score:
                if(hasAudio){
                    if(selfBest)
                        SpeakingEmResultActicity.start(this, selfResult, false);
                }
                break;
            case R.id.tv_billbord_header_sort:
                if(hasAudio){
                    if(selfBest)
                        SpeakingEmResultActicity.start(this, selfResult, false);
                }
                break;
        }
    }

    private void playAll(View v)
    {
        stopPlayer();

        // Set before playing, so the header arc's tag (-2) matches and the arc shows the pause
        // icon.
        playingIndex = -2;
        if (selfBest)
        {
            // totalMs is the sum over all segments. For example, durations of 3000, 2000 and 4000
            // give 9000, the denominator of the header progress.
            totalMs = 0;
            for (int i = 0; i < topAudioSpanTimes.size(); i++)
            {
                totalMs += topAudioSpanTimes.get(i);
            }
            // Plays the cached recordings when selfBest is true, and the board's server audio
            // otherwise.
            playSelfSegments(v, scorePaths, 0);
        }
        else
        {
            totalMs = 0;
            for (int i = 0; i < billboard.audio_span_time.size(); i++)
            {
                totalMs += billboard.audio_span_time.get(i);
            }
            playSegments(v, billboard.audio_url, billboard.audio_span_time, 0);
        }
    }

    private void playItem(View v)
    {
        stopPlayer();

        Integer position = (Integer) v.getTag();
        if (position != null)
        {
            // Stored before playSegments runs, so that its tag check recognises this row's button.
            this.playingIndex = position;
            totalMs = 0;
            // The row's lists are cast to ArrayList because playSegments takes ArrayList
            // parameters.
            ArrayList<Integer> audio_span_time = (ArrayList<Integer>) this.items.get(position).audio_span_time;
            for (int i = 0; i < audio_span_time.size(); i++)
            {
                totalMs += audio_span_time.get(i);
            }

            playSegments(v, (ArrayList<String>)this.items.get(position).audio_url, audio_span_time, 0);
        }
    }

    final void playSegments(final View v, final ArrayList<String> urls, final ArrayList<Integer> time, final int index)
    {
        // The arc is remembered in currentView, so the last segment's callbacks and togglePlay act
        // on it.
        currentView = (ProgressArc) v;
        Integer tag = (Integer) currentView.getTag();
        if (tag == playingIndex)
        {
            currentView.setForegroundResource(R.drawable.forum_btn_pause);
        }

        // Recomputed from scratch at each segment. With durations 3000, 2000 and 4000 and index 2,
        // it becomes 5000, so 2000 ms into the third file the progress reads (5000 + 2000) / 9000,
        // about 0.78.
        elapsedMs = 0;
        if (index > 0)
        {
            for (int i = 0; i < index; i++)
            {
                elapsedMs += time.get(i);
            }
        }

        // Every segment except the last starts the next one when it completes, and the last one
        // ends playback. A single-segment list goes straight to the last-segment branch.
        if (index < urls.size() - 1)
        {
            player.play(urls.get(index), new AudioPlayer.PlayerListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    player.start();
                }

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    playSegments(v, urls, time, index + 1);
                }

                @Override
                public void onSeekComplete(MediaPlayer player)
                {
                }

                @Override
                public void onError(MediaPlayer player, int what, int extra)
                {
                    // An error stops the chain: nothing is marked as playing, and the arc returns
                    // to zero progress and the play icon.
                    playingIndex = -1;
                    ProgressArc arc = (ProgressArc) v;
                    arc.setProgress(0f, false);
                    arc.setForegroundResource(R.drawable.forum_btn_play);
                }

            }, time.get(index));
        }
        else
        {
            player.play(urls.get(index), new AudioPlayer.PlayerListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    // Progress is reset to 0 as the last file starts.
                    currentView.setProgress(0f, false);
                    player.start();
                }

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    // After the last segment nothing is playing, and the arc returns to zero
                    // progress and the play icon.
                    playingIndex = -1;
                    currentView.setProgress(0f, true);
                    currentView.setForegroundResource(R.drawable.forum_btn_play);
                }

                @Override
                public void onSeekComplete(MediaPlayer player)
                {
                }

                @Override
                public void onError(MediaPlayer player, int what, int extra)
                {
                    playingIndex = -1;
                    currentView.setProgress(0f, false);
                    currentView.setForegroundResource(R.drawable.forum_btn_play);
                }

            }, time.get(index));
        }
    }

    /**
     * Same chain as playSegments for the user's cached recordings. It reads the durations from
     * topAudioSpanTimes instead of a passed list and calls play without a duration.
     */
    private void playSelfSegments(final View v, final ArrayList<String> urls, final int index)
    {
        currentView = (ProgressArc) v;
        Integer tag = (Integer) currentView.getTag();
        if (tag == playingIndex)
        {
            currentView.setForegroundResource(R.drawable.forum_btn_pause);
        }

        elapsedMs = 0;
        if (index > 0)
        {
            for (int i = 0; i < index; i++)
            {
                // Sums the durations of the earlier sentences, in the same order as scorePaths.
                elapsedMs += topAudioSpanTimes.get(i);
            }
        }

        if (index < urls.size() - 1)
        {
            player.play(urls.get(index), new AudioPlayer.PlayerListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    player.start();
                }

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    playSelfSegments(v, urls, index + 1);
                }

                @Override
                public void onSeekComplete(MediaPlayer player)
                {
                }

                @Override
                public void onError(MediaPlayer player, int what, int extra)
                {
                    playingIndex = -1;
                    ProgressArc arc = (ProgressArc) v;
                    arc.setProgress(0f, false);
                    arc.setForegroundResource(R.drawable.forum_btn_play);
                }

            });
        }
        else
        {
            player.play(urls.get(index), new AudioPlayer.PlayerListener()
            {
                @Override
                public void onPrepared(MediaPlayer player)
                {
                    currentView.setProgress(0f, false);
                    player.start();
                }

                @Override
                public void onCompletion(MediaPlayer player)
                {
                    playingIndex = -1;
                    currentView.setProgress(0f, true);
                    currentView.setForegroundResource(R.drawable.forum_btn_play);
                }

                @Override
                public void onSeekComplete(MediaPlayer player)
                {
                }

                @Override
                public void onError(MediaPlayer player, int what, int extra)
                {
                    playingIndex = -1;
                    currentView.setProgress(0f, false);
                    currentView.setForegroundResource(R.drawable.forum_btn_play);
                }

            });
        }
    }

    private void stopPlayer()
    {
        player.stop();
    }

    private void togglePlay()
    {
        // A playing player is paused.
        if (player.isPlaying())
        {
            player.pause();
        }
        else
        {
            // A finished player is replayed: the header from resumePosition, and a row from its
            // first segment. A paused player simply continues.
            if (player.getState().equals(AudioPlayer.PlayerState.MEDIA_FINISHED))
            {
                if (playingIndex == -2)
                {
                    if (selfBest)
                    {
                        totalMs = 0;
                        for (int i = 0; i < topAudioSpanTimes.size(); i++)
                        {
                            totalMs += topAudioSpanTimes.get(i);
                        }
                        playSelfSegments(currentView, scorePaths, resumePosition);
                    }
                    else
                    {
                        totalMs = 0;
                        for (int i = 0; i < billboard.audio_span_time.size(); i++)
                        {
                            totalMs += billboard.audio_span_time.get(i);
                        }
                        playSegments(currentView, billboard.audio_url, billboard.audio_span_time, resumePosition);
                    }
                } else if (playingIndex != -1)
                {
                    ArrayList<Integer> audio_span_time = (ArrayList<Integer>) items.get(playingIndex).audio_span_time;
                    ArrayList<String> audio_url = (ArrayList<String>) items.get(playingIndex).audio_url;
                    playSegments(currentView, audio_url, audio_span_time, 0);
                }
            }

            // Also runs after a restart. On a paused player, it continues the current file.
            player.resume();
        }
    }

    /**
     * Entry point. The lesson is passed as a Serializable extra, which loadData reads back under
     * the same key.
     */
    public static void start(Context context, SpokenLessonEntity entity)
    {
        Intent intent = new Intent(context, SpeakingBillboardActivity.class);
        intent.putExtra("lessonEntity", entity);
        context.startActivity(intent);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult responseData)
    {
        // A failed reply skips the update but still closes the loading dialog below.
        if (responseData.isSuccess())
        {
            switch (request.getRequestType())
            {
                case 109:
                    billboard = (BillboardEntity) responseData.getData();
                    if (billboard != null)
                    {
                    	// A board without audio gets no header playback: the tip is shown and the
                    	// play icon is cleared.
                    	if(billboard.audio_url == null || billboard.audio_url.size() == 0){
                            hasAudio = false;
                            scoreView.setVisibility(View.GONE);
                            cutlineView.setVisibility(View.GONE);
                            sortView.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                            headerArc.setForegroundResource(R.color.transparent);
                        }else{
                            hasAudio = true;
                            // Shows the board score divided by 100 under a "top score" label, and
                            // beat_rate as sent, as the share of classmates beaten.
                            scoreView.setText(Html.fromHtml("最高分<br><b><font color=\"#FF6C00\"><big>"
                                    + (billboard.score / 100) + "</big>分</font></b>"));
                            sortView.setText(Html.fromHtml("击败了<br><b><font color=\"#FF6C00\"><big>"
                                    + billboard.beat_rate + "</big>的同学</font></b>"));
                            scoreView.setVisibility(View.VISIBLE);
                            cutlineView.setVisibility(View.VISIBLE);
                            sortView.setVisibility(View.VISIBLE);
                            tipsView.setVisibility(View.GONE);
                            headerArc.setForegroundResource(R.drawable.forum_btn_play);
                            // Own recordings are played only if the user's top score equals the
                            // billboard score, its sentence recordings are stored and every cached
                            // file in scorePaths still exists. Otherwise the server audio plays.
                            if (selfResult != null && selfResult.top_score == billboard.score)
                            {
                                // Null scorePaths means no sentence recordings were stored, so the
                                // server audio is used.
                                selfBest = null != scorePaths;
                                if(null != scorePaths && scorePaths.size()!=0){
                                    for (String item : scorePaths)
                                    {
                                        if (!CacheCleaner.fileExists(item))
                                        {
                                            selfBest = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                selfBest = false;
                            }
                        }
                        // Rows are appended rather than replaced. In this code, the request is
                        // sent only from loadData, which runs once in onCreate.
                        items.addAll(billboard.rank_list);
                        adapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
        hideLoadingDialog();
    }

    @Override
    public void onRequestError(Request request, String message, Exception e)
    {
        // On error or cancel, the dialog closes and a network-failure toast appears. The header
        // and list keep their initial state.
        hideLoadingDialog();
        ObjectUtils.showToast(SpeakingBillboardActivity.this, "网络请求失败");
    }

    @Override
    public void onRequestCancelled(Request request)
    {
        hideLoadingDialog();
        ObjectUtils.showToast(SpeakingBillboardActivity.this, "网络请求失败");
    }

    class BillboardAdapter extends BaseAdapter
    {
        private BillboardAdapter()
        {
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Views are recycled. A holder and a click listener are created once per newly
            // inflated view, while the contents are rebound on every call.
            ItemHolder holder = null;
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.speaking_billboard_item, parent, false);
                holder = new ItemHolder();
                ViewUtils.inject(holder, convertView);
                holder.playButton.setOnClickListener(SpeakingBillboardActivity.this);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) convertView.getTag();
            }

            bindItem(holder, items.get(position));
            // The position is set on every call, because a recycled button may have belonged to
            // another row.
            holder.playButton.setTag(position);

            if (position == playingIndex)
            {
                // The playing row may now sit in a different view, so currentView moves here to
                // keep the callbacks on the visible button.
                currentView = holder.playButton;
                holder.playButton.setStyle(0);
                // Progress fraction: for example, elapsedMs of 5000 plus 1500 ms into the current
                // file, over a totalMs of 9000, gives about 0.72.
                currentView.setProgress((elapsedMs + player.getCurrentPosition()) * 1.0f / totalMs, false);
                if (player.isPlaying())
                {
                    holder.playButton.setForegroundResource(R.drawable.forum_btn_pause);
                }
            }
            else
            {
                // Rows that are not playing are drawn idle.
                holder.playButton.setStyle(-1);
                holder.playButton.setForegroundResource(R.drawable.forum_btn_play);
            }

            return convertView;
        }

        /**
         * Holds a row's injected views, so getView looks them up only once per inflated view.
         */
        private class ItemHolder
        {
            @ViewInject(R.id.tv_billboard_ranking)
            private TextView rankView;
            @ViewInject(R.id.sdv_billboard_icon)
            private SimpleDraweeView avatarView;
            @ViewInject(R.id.ib_billboard_icon)
            private ProgressArc playButton;
            @ViewInject(R.id.tv_billboard_score)
            private TextView scoreView;
            @ViewInject(R.id.tv_billboard_date)
            private TextView dateView;
            @ViewInject(R.id.tv_billboard_name)
            private TextView nameView;
            @ViewInject(R.id.tv_billboard_school_name)
            private TextView schoolView;
            @ViewInject(R.id.tv_billboard_prise)
            private TextView praiseView;
        }

        private void bindItem(ItemHolder holder, BillboardItemEntity entity)
        {
            holder.rankView.setText(String.valueOf(entity.sort));
            // Ranks 1 to 3 are shown in orange, the rest in green.
            if (entity.sort < 4)
            {
                holder.rankView.setTextColor(getResources().getColor(R.color.common_txt_orange));
            }
            else
            {
                holder.rankView.setTextColor(getResources().getColor(R.color.common_txt_green));
            }

            // The icon is reset here; getView then sets the pause icon only on the playing row.
            holder.playButton.setForegroundResource(R.drawable.forum_btn_play);
            holder.playButton.setIntervalDP(0);
            holder.playButton.setLineWidthDP(2);
            holder.nameView.setText(entity.user_name);
            holder.dateView.setText(entity.test_time_str);
            holder.scoreView.setText(Html.fromHtml("<big>" + entity.score / 100 + "</big>分"));
            // An empty image_url shows the default avatar.
            if (entity.image_url.isEmpty())
                holder.avatarView.setImageURI(AvatarUrlUtil.getResourceUri(R.drawable.default_head));
            else
                holder.avatarView.setImageURI(AvatarUrlUtil.getUri(entity.image_url));
            if (ObjectUtils.isEmpty(entity.school_name)){
                holder.schoolView.setVisibility(View.GONE);
            }else {
                holder.schoolView.setVisibility(View.VISIBLE);
                holder.schoolView.setText(entity.school_name);
            }
            String text = "";
            // Counts under 1000 are shown as they are, and larger ones in thousands with one
            // decimal. For example, 1234 becomes 1.234 and is formatted as "1.2K".
            if (entity.praise_count < 1000)
            {
                text = String.valueOf(entity.praise_count);
            }
            else
            {
                DecimalFormat format = new DecimalFormat(".0");
                text = format.format(entity.praise_count * 1.0f / 1000) + "K";
            }
            holder.praiseView.setText(text);
            // The selected state marks rows the user has liked.
            holder.praiseView.setSelected(entity.if_has_praise == 1);
            holder.praiseView.setTag(entity);
            // A new listener is attached on each bind. It reads the entity from the view's tag, so
            // it acts on the row currently bound.
            holder.praiseView.setOnClickListener(new PraiseClickListener(this));
        }
    }

    /**
     * Redraws the progress of what is playing: the header arc itself, or the playing row.
     */
    static class BillboardPlayerListener implements AudioPlayer.PlayerListener
    {
        private final SpeakingBillboardActivity activity;

        BillboardPlayerListener(SpeakingBillboardActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onPlaying(int percent)
        {
            // Skips updates until a play call has set totalMs, which keeps the division from
            // running on a zero total.
            if (activity.totalMs <= 0)
            {
                return;
            }
            // Header progress is drawn directly. For a row, the whole list is rebound, so getView
            // finds the playing row's current view and sets its progress.
            if (activity.playingIndex == -2)
            {
                activity.headerArc.setProgress((activity.elapsedMs + activity.player.getCurrentPosition()) * 1.0f / activity.totalMs, false);
            }
            else if (activity.playingIndex >= 0)
            {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Likes a row, or takes the like back, and tells the server.
     */
    class PraiseClickListener implements View.OnClickListener
    {
        private final BillboardAdapter adapter;

        PraiseClickListener(BillboardAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v)
        {
            BillboardItemEntity entity = (BillboardItemEntity) v.getTag();
            // Toggles the like: a liked row becomes unliked, and an unliked row becomes liked.
            boolean praised = entity.if_has_praise != 1;
            entity.if_has_praise = praised ? 1 : 0;
            // The count and flag change locally before the server answers, and the list redraws at
            // once.
            entity.praise_count += praised ? 1 : -1;
            adapter.notifyDataSetChanged();
            // Sends the entity id, the lesson id, and 1 to like or 0 to unlike.
            sendBackgroundRequest(RequestFactory.create(110, entity.id, lesson.lesson_id, praised ? 1 : 0), SpeakingBillboardActivity.this);
        }
    }

}

/*
 * Shows a book page image with one clickable, initially empty TextView per BookPageDataEntity laid
 * over it. Each region's box is the entity's page coordinates scaled by ratio, which is the view
 * width divided by the page width. Entities are kept sorted top to bottom, then left to right.
 * That order drives read-all sequencing, recitation and exam stepping over entries matching
 * examLesson, and the regionView overlay that animates between boxes. setPageState picks
 * backgrounds and flags that decide whether a click plays audio, shows a translation or advances.
 * Audio runs through an injected AudioPlayer, and its completion calls clearSelection, which may
 * animate to the next region or post NextPageEvent. The click listener, handler, animation
 * listener and audio callback all share currentEntity, nextEntity, lastEntity, selectedEntity and
 * animating. playEntity, pauseAudio, resumeAudio, stopAudio and resetAudio use mediaPlayer without
 * a null check, so setMediaPlayerController must run before them.
 */
package com.pelbelor.fep.aphone.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.event.NextPageEvent;
import com.pelbelor.fep.aphone.event.ReadCountEvent;
import com.pelbelor.fep.aphone.entity.BookPageDataEntity;
import com.pelbelor.fep.aphone.entity.BookPageEntity;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.TranslateAnimator;
import de.greenrobot.event.EventBus;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书本区域播放控制view
 */
public class BookImageClickView extends ScrollView {
    private Context               context;
    private BookPageEntity        pageEntity;
    private SimpleDraweeView      imageView;
    private LinearLayout          translateLayout;
    private FrameLayout           pageContainer;
    /**
     * Overlay box animated from one region to the next during read-all and recitation advances;
     * AnimationEndListener hides it again.
     */
    View                          regionView;
    private boolean               showTranslate;
    /**
     * Set by READ_BOOK_ALL and cleared by EXAM, SHOW_ONLY and HOMEWORK_READ; other states leave it
     * as it was. When true, scrollToEntity and the end of an advance animation start playback.
     */
    boolean                       autoPlay;

    private boolean               moveToNext;
    private int                   pageWidth;
    private int                   pageHeight;
    /**
     * View pixels per page unit. For example, a page 750 wide shown in a 1080 px view gives 1.44.
     */
    private float                 ratio;

    private TranslateAnimator     animator;
    /**
     * True from the start of an advance until AnimationEndListener runs; refreshState cancels the
     * animation and clears selection when it is set.
     */
    boolean                       animating;

    private AudioPlayer           mediaPlayer;

    /**
     * Region currently highlighted or playing; nextEntity is the animation target that becomes
     * current when the animation ends.
     */
    BookPageDataEntity            currentEntity;
    BookPageDataEntity            nextEntity;
    /**
     * Region selected in SHOW_TRANSLATE mode, kept so a click on a different region can deselect
     * it.
     */
    private BookPageDataEntity    selectedEntity;
    BookPageDataEntity            lastEntity;

    /**
     * Background resource last applied to all regions, letting setViewsBackground skip repainting
     * when the state's background is unchanged.
     */
    private int                   selectedBackground = R.drawable.read_common_region_selecter;
    private PageClickListener     clickListener;

    private List<BookPageDataEntity> entities           = new ArrayList<BookPageDataEntity>();
    private boolean               cycle              = false;
    private PageState             pageState        = PageState.DEFAULT;
    private PageState             lastPageState = null;
    /**
     * One-based position of the current recitation entry; advanceRecitation sets it to -1 after
     * the last entry.
     */
    private int                   recitationIndex    = 1;
    private Handler               handler;
    /**
     * 0 means any entity with a nonzero lesson_id counts as an exam or recitation entry; otherwise
     * only entities whose lesson_id equals this value count.
     */
    private int                   examLesson          = 0;

    public BookImageClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BookImageClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookImageClickView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        handler = new PageHandler(this);
        this.context = context;
        setVerticalScrollBarEnabled(false);
        // The layout must provide iv_image, ll_translate, fl_page_container and rl_region, which
        // are looked up below.
        LayoutInflater.from(context).inflate(R.layout.book_image_click_view, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_image);
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
        regionView = findViewById(R.id.rl_region);
        animator = new TranslateAnimator();
        clickListener = new PageClickListener();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.log("onSizeChanged", "onSizeChanged");
        // Only a width change relayouts, because ratio depends on width alone; a height-only
        // change also leaves pageHeight at its old value.
        if (this.pageWidth != w) {
            this.pageWidth = w;
            this.pageHeight = h;
            if (pageEntity != null) {
                // Replaces the screen-width estimate that setBookPage may have used with the real
                // measured width.
                ratio = pageWidth * 1.0f / pageEntity.width;
                layoutEntities();
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void layoutEntities() {
        for (BookPageDataEntity entity : entities) {
            int width = Math.round(scale(entity.right - entity.left));
            int height = Math.round(scale(entity.bottom - entity.top));
            int top = Math.round(scale(entity.top));
            int left = Math.round(scale(entity.left));
            // Views are found by entity.id, so every entity id must be unique and already added
            // through addRegionView.
            TextView view = (TextView) pageContainer.findViewById(entity.id);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = left;
            params.topMargin = top;
            params.height = height;
            params.width = width;
            view.setLayoutParams(params);
        }

        if (!animating) {
            // Parks the overlay as a 1 by 1 box at the top-left over 10 ms with no listener, so
            // animating and currentEntity are not touched.
            animator.animateRegion(regionView, 0, 0, 1, 1, 1, 1, 1, 1, null, 10);
        }
    }

    public void addEntities(List<BookPageDataEntity> bookPageDataEntities) {
        entities.addAll(bookPageDataEntities);
        for (BookPageDataEntity entity : bookPageDataEntities) {
            addRegionView(entity);
        }
        // Entities are re-sorted after every change so that index order always follows reading
        // order.
        sortEntities();
    }

    public void addEntity(BookPageDataEntity entity) {
        entities.add(entity);
        addRegionView(entity);
        sortEntities();
    }

    public void removeEntity(BookPageDataEntity entity) {
        // Removes by equals, then finds the view by id, so the view is removed even if list
        // removal matched nothing.
        entities.remove(entity);
        sortEntities();
        removeRegionView(entity);
    }

    public void clearEntities() {
        // Views are removed before the list is cleared, because removal looks each view up by its
        // entity id.
        for (BookPageDataEntity entity : entities) {
            removeRegionView(entity);
        }
        entities.clear();
    }

    private void addRegionView(BookPageDataEntity entity) {
        TextView view = new TextView(context);
        // Uses the current ratio; if it is still 0 (before setBookPage), the region is zero-sized
        // until layoutEntities runs.
        int width = Math.round(scale(entity.right - entity.left));
        int height = Math.round(scale(entity.bottom - entity.top));
        int top = Math.round(scale(entity.top));
        int left = Math.round(scale(entity.left));
        view.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        view.setLayoutParams(layoutParams);
        view.setId(entity.id);
        pageContainer.addView(view);
        // Every region starts with the same selector background; setPageState repaints them for
        // the active state.
        view.setBackgroundResource(R.drawable.read_common_region_selecter);
        view.setOnClickListener(clickListener);
    }

    private void removeRegionView(BookPageDataEntity entity) {
        View view = pageContainer.findViewById(entity.id);
        pageContainer.removeView(view);
    }

    public void setBookPage(BookPageEntity entity) {
        if (pageWidth == 0 || pageHeight == 0) {
            // 该view还没有显示时无法获取到正确的宽高，先使用屏幕宽高
            pageWidth = ObjectUtils.getScreenWidth(context);
            pageHeight = ObjectUtils.getScreenHeight(context);
        }
        Log.e("setBookPage", "setBookPage");

        pageEntity = entity;
        // For example, a 1080 px wide view and an entity width of 540 give ratio 2.0, so a region
        // at left 100 sits 200 px in. The aspect ratio keeps the image height proportional to that
        // width.
        ratio = pageWidth * 1.0f / entity.width;
        imageView.setAspectRatio(entity.width * 1.0f / entity.height);
        String url = "file://" + AudioFileUtils.getImagePath(entity.image);
        AvatarUrlUtil.loadImage(imageView, url, pageWidth, pageHeight, false);
        // Adds to any entities already present; clearEntities is needed first to replace a
        // previous page's regions.
        addEntities(entity.click_data);
    }

    private float scale(float size) {
        return ratio * size;
    }

    public float getRatio() {
        return ratio;
    }

    private void deselectEntity(BookPageDataEntity entity) {
        // Translation is hidden on every call, even when entity is null.
        hideTranslation();
        if (entity != null) {
            TextView view = (TextView) findViewById(entity.id);
            view.setSelected(false);
            // Only numbered exam or recitation regions carry a tag, so only they get their text
            // colour restored after onRecitationClick made it transparent.
            if (view.getTag() != null) {
                view.setTextColor(getResources().getColor(R.color.common_title_text_color));
            }
        }
    }

    final void selectEntity(BookPageDataEntity entity) {
        showTranslation(entity);
        markSelected(entity);
    }

    private void markSelected(BookPageDataEntity entity) {
        if(findViewById(entity.id) != null)
        {
            findViewById(entity.id).setSelected(true);
                
        }
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // Runs when audio completes. In SHOW_TRANSLATE and HOMEWORK_READ the highlight is kept
        // after playback.
        if (!pageState.equals(PageState.SHOW_TRANSLATE) && !pageState.equals(PageState.HOMEWORK_READ)) {
            deselectEntity(currentEntity);
        }
        // Only READ_BOOK_ALL sets moveToNext. With no next region (last entry and no cycle) or no
        // current one, all regions are cleared and NextPageEvent turns the page.
        if (moveToNext) {
            findNextEntity();
            if (nextEntity != null && currentEntity != null) {
                animateToNext();
            } else {
                deselectAll();
                EventBus.getDefault().post(new NextPageEvent());
            }
        }
    }

    private void animateToNext() {
        regionView.setSelected(true);
        regionView.setVisibility(View.VISIBLE);
        // The overlay morphs from the current box to the next over 500 ms. For example, with
        // scrollY 0, height 1000, toY 1200 and toHeight 80, the next box's bottom at 1280 is
        // off-screen, so the view scrolls to 1200 − 500 = 700.
        float fromX = scale(currentEntity.left);
        float fromY = scale(currentEntity.top);
        float fromWidth = scale(currentEntity.right - currentEntity.left);
        float fromHeight = scale(currentEntity.bottom - currentEntity.top);
        float toX = scale(nextEntity.left);
        float toY = scale(nextEntity.top);
        float toWidth = scale(nextEntity.right - nextEntity.left);
        float toHeight = scale(nextEntity.bottom - nextEntity.top);
        animator.animateRegion(regionView, fromX, fromY, fromWidth, fromHeight, toX, toY, toWidth, toHeight, animationListener, 500);
        if (toY + toHeight > getScrollY() + getHeight() || toY < getScrollY()) {
            animator.animateScroll(this, getScrollY(), toY - getHeight() / 2, 500);
        }
        // AnimationEndListener later clears this, makes nextEntity current and selects it.
        animating = true;
    }

    /**
     * Shared by animateToNext and advanceRecitation, so both paths finish in the same way.
     */
    private Animator.AnimatorListener animationListener = new AnimationEndListener(this);

    private void scrollToEntity(BookPageDataEntity entity) {
        float top = scale(entity.top);
        float height = scale(entity.bottom - entity.top);
        LogUtil.log("getScrollY", getScrollY() + "   " + getScrollX());
        if (height + top > getScrollY() + getHeight() || top < getScrollY()) {
            // Scrolls only when the box is outside the visible window, aiming the box's top at
            // half the screen height rather than half the view height.
            animator.animateScroll(this, getScrollY(), top - getResources().getDisplayMetrics().heightPixels / 2, 500);
        }
        currentEntity = entity;
        if (autoPlay) {
            // Message 0 plays whatever currentEntity is when handled 500 ms later, so a change in
            // between plays the newer region.
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private void findNextEntity() {
        // If currentEntity is not in the list, indexOf returns -1, so the first entity is chosen.
        int index = entities.indexOf(currentEntity);
        if (index + 1 < entities.size()) {
            nextEntity = entities.get(index + 1);
        } else if (cycle) {
            // With cycle on, the region after the last one is the first.
            nextEntity = entities.get(0);
        } else {
            nextEntity = null;
        }
    }

    public void playEntityAudio(BookPageDataEntity entity) {
        if (entity != null && mediaPlayer != null) {
            // Completion goes to AudioCompletionListener, which calls clearSelection and may chain
            // to the next region; without a player this does nothing.
            mediaPlayer.play(AudioFileUtils.getAudioPath(entity.audio_id), new AudioCompletionListener(this));
            reportStatistics(entity.id);
        }
    }

    public void playEntity(BookPageDataEntity entity, AudioPlayer.PlayerCallback callback) {
        if (entity != null) {
            // Uses the caller's callback instead of AudioCompletionListener, so completion does
            // not trigger clearSelection.
            mediaPlayer.play(AudioFileUtils.getAudioPath(entity.audio_id), callback);
            reportStatistics(entity.id);
        }
    }

    private void reportStatistics(int id) {
        // DEFAULT, SHOW_TRANSLATE, RECITATION and READ_BOOK_ALL map to codes 1, 2, 5 and 3; all
        // other states leave 0 and record nothing.
        int type = 0;
        if (pageState.equals(PageState.DEFAULT)) {
            type = 1;
        } else if (pageState.equals(PageState.SHOW_TRANSLATE)) {
            type = 2;
        } else if (pageState.equals(PageState.RECITATION)) {
            type = 5;
        } else if (pageState.equals(PageState.READ_BOOK_ALL)) {
            type = 3;
        }
        if (type != 0) {
            StatisticsAgent.recordEvent(type, id);
        }
    }

    public void playSelected() {
        if (currentEntity != null) {
            playEntityAudio(currentEntity);
        } else {
            LogUtil.log("warning", "当前没有选中的区域！");
        }
    }

    public void setMoveToNext(boolean moveToNext) 
    {
        this.moveToNext = moveToNext;
    }

    public void showTranslation(BookPageDataEntity entity) 
    {
        // Places the translation under the region at the region's width, or above it when the
        // region's bottom lies within 100 px of the visible bottom.
        if (showTranslate) {
            TextView tv = (TextView) translateLayout.findViewById(R.id.tv_translate);
            if (entity != null) {
                int left = (int) scale(entity.left);
                int top = (int) scale(entity.top);
                int right = (int) scale(entity.right);
                int bottom = (int) scale(entity.bottom);
                int width = right - left;
                boolean isClickAtBottom = false;
                // For example, with height 1000, scrollY 200 and bottom 1150, 1200 − 1150 = 50 is
                // under 100, so the box goes above.
                if (getHeight() + getScrollY() - bottom < 100) {
                    isClickAtBottom = true;
                }
                tv.setText(entity.chinese_text.trim());
                LayoutParams layoutParams = (FrameLayout.LayoutParams) translateLayout.getLayoutParams();
                layoutParams.leftMargin = left;
                if (isClickAtBottom) {
                    // Measuring at most the region's width gives the wrapped text height, so
                    // topMargin = top − height ends the box exactly at the region's top.
                    translateLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    layoutParams.topMargin = top - translateLayout.getMeasuredHeight();
                } else {
                    layoutParams.topMargin = bottom;
                }
                layoutParams.width = width;
                translateLayout.setLayoutParams(layoutParams);

                translateLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void hideTranslation() {
        translateLayout.setVisibility(GONE);
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }

    public void pauseAudio() {
        mediaPlayer.pause();
    }

    public void resumeAudio() {
        mediaPlayer.resume();
    }

    public void stopAudio() {
        mediaPlayer.stop();
    }

    public void playFirst() {
        if (entities == null || entities.size() == 0) {
            // An empty page in non-cycling read-all mode posts NextPageEvent so reading moves on
            // instead of stalling.
            if (pageState.equals(PageState.READ_BOOK_ALL) && !cycle) {
                EventBus.getDefault().post(new NextPageEvent());
            }
            return;
        }
        nextEntity = entities.get(0);
        // scrollToEntity makes the first region current and queues its playback when autoPlay is
        // set.
        scrollToEntity(nextEntity);
    }

    public void startIfInitialized() {
        // Starts only once something has set this view's tag to "init"; until then it retries
        // every 500 ms through handler message 1, with no limit.
        if (getTag() != null && getTag().equals("init")) {
            playFirst();
        } else {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public void resetAudio() {
        mediaPlayer.reset();
    }

    public void sortEntities() {
        Collections.sort(entities, new EntityOrderComparator(this));
    }

    public void setMediaPlayerController(AudioPlayer controller) {
        mediaPlayer = controller;
    }

    public void setPageState(PageState state) 
    {
        // The previous state is kept so refreshState can treat SHOW_TRANSLATE to DEFAULT and the
        // reverse differently.
        lastPageState = pageState;
        // Each branch reassigns the same state's background; the branches matter for the
        // moveToNext, showTranslate and autoPlay flags they set.
        int resId = state.background;
        pageState = state;
        if (pageState.equals(PageState.DEFAULT)) {
            moveToNext = false;
            showTranslate = false;
            resId = PageState.DEFAULT.background;
        } else if (pageState.equals(PageState.READ_BOOK_ALL)) {
            moveToNext = true;
            showTranslate = false;
            autoPlay = true;
            resId = PageState.READ_BOOK_ALL.background;
        } else if (pageState.equals(PageState.SHOW_TRANSLATE)) {
            moveToNext = false;
            showTranslate = true;
            resId = PageState.SHOW_TRANSLATE.background;
        } else if (pageState.equals(PageState.RECITATION)) {
            moveToNext = false;
            showTranslate = false;
            resId = PageState.RECITATION.background;
        } else if (pageState.equals(PageState.EXAM)) {
            showTranslate = false;
            moveToNext = false;
            resId = PageState.EXAM.background;
            autoPlay = false;
        } else if (pageState.equals(PageState.SHOW_ONLY)) {
            showTranslate = false;
            moveToNext = false;
            resId = PageState.SHOW_ONLY.background;
            autoPlay = false;
        } else if (pageState.equals(PageState.HOMEWORK_READ)) {
            showTranslate = false;
            moveToNext = false;
            resId = PageState.HOMEWORK_READ.background;
            autoPlay = false;
        }
        setViewsBackground(resId);
        refreshState();
    }

    private void setViewsBackground(int resId) 
    {
        // Skips repainting when the background is unchanged, except in RECITATION, where numbering
        // is rebuilt on every call.
        if (resId != selectedBackground || pageState == PageState.RECITATION) {
            int i = 1;

            if (pageState.equals(PageState.EXAM) || pageState.equals(PageState.RECITATION)) {
                for (BookPageDataEntity entity : entities) {
                    // This is the negation of the exam-entry test used in selectExamEntry. With
                    // examLesson 0 and lesson ids [0, 3, 3], the first region turns transparent
                    // and the other two are numbered 1 and 2.
                    if ((entity.lesson_id != examLesson || examLesson == 0)
                            && (entity.lesson_id == 0 || examLesson != 0)) {
                        findViewById(entity.id).setBackgroundResource(android.R.color.transparent);
                    } else {
                        TextView textView = (TextView) findViewById(entity.id);
                        textView.setBackgroundResource(resId);
                        textView.setText(String.valueOf(i));
                        // The tag marks a numbered entry; onRecitationClick and deselectEntity
                        // check it.
                        textView.setTag(i);
                        i++;
                    }
                }
            } else {
                // Non-exam states wipe numbering, tags and selection from every region.
                for (BookPageDataEntity entity : entities) {
                    TextView textView = (TextView) findViewById(entity.id);
                    textView.setBackgroundResource(resId);
                    textView.setSelected(false);
                    textView.setText("");
                    textView.setTag(null);
                }
            }
            selectedBackground = resId;
        }
    }

    public void refreshState() {
        // A running advance is cancelled and audio stopped, and every pointer and highlight is
        // cleared.
        if (animating) 
        {
            animator.cancel();
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.clear();
            }
            currentEntity = null;
            lastEntity = null;
            nextEntity = null;
            deselectAll();
        } else 
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) 
            {
                // Going from SHOW_TRANSLATE to DEFAULT while audio plays lets it continue and only
                // hides the translation.
                if (lastPageState != null && lastPageState.equals(PageState.SHOW_TRANSLATE)
                        && pageState.equals(PageState.DEFAULT)) {
                    if (mediaPlayer.isPlaying()) {
                        hideTranslation();
                    } else {
                        deselectAll();
                        currentEntity = null;
                        selectedEntity = null;
                        lastEntity = null;
                        nextEntity = null;
                    }
                } else if (lastPageState != null && lastPageState.equals(PageState.DEFAULT)
                        && pageState.equals(PageState.SHOW_TRANSLATE)) {
                    // Going from DEFAULT to SHOW_TRANSLATE while playing shows the translation for
                    // the playing region.
                    if (currentEntity != null) {
                        showTranslation(currentEntity);
                    }
                } else {
                    // Any other state change during playback stops audio and clears everything.
                    deselectAll();
                    mediaPlayer.reset();
                    mediaPlayer.clear();
                    currentEntity = null;
                    selectedEntity = null;
                    lastEntity = null;
                    nextEntity = null;
                }
            } else {
                deselectAll();
                currentEntity = null;
                selectedEntity = null;
                lastEntity = null;
                nextEntity = null;
            }
        }

        // EXAM and HOMEWORK_READ then highlight and scroll to their first matching entry.
        if (pageState.equals(PageState.EXAM)) {
            selectExamEntry();
        }
        if (pageState.equals(PageState.HOMEWORK_READ)) {
            resetToFirstExamEntry();
        }
    }

    public void resetToFirstExamEntry() {
        if (currentEntity != null) {
            // Unmarks the old region before selectExamEntry marks the first entry again.
            findViewById(currentEntity.id).setSelected(false);
        }

        selectExamEntry();
    }

    private void selectExamEntry() {
        // Select first exam/recite entry.
        for (BookPageDataEntity entity : entities) {
            // An entry counts when its lesson equals a nonzero examLesson, or, when examLesson is
            // 0, when it has any nonzero lesson.
            if ((entity.lesson_id == examLesson && examLesson != 0)
                    || (entity.lesson_id != 0 && examLesson == 0)) {
                findViewById(entity.id).setSelected(true);
                // setPageState clears autoPlay for EXAM and HOMEWORK_READ, so in those states this
                // scroll does not queue playback.
                scrollToEntity(entity);
                currentEntity = entity;
                recitationIndex = 1;

                break;
            }
        }
    }

    public boolean hasRecitable() {
        return hasExamEntries();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays the highlighted reading region and moves the highlight to the next one; after the last region a
     * ReadCountEvent counts the pass.
     */
    public void playNextSentence() {
        BookPageDataEntity entity = currentEntity;
        if (entity == null) {
            return;
        }
        // Plays the highlighted region, then moves the highlight straight away, so the next region
        // is selected while this audio still plays.
        playEntityAudio(entity);
        findViewById(entity.id).setSelected(false);
        BookPageDataEntity next = findNextRecitation(entity);
        if (next != null) {
            findViewById(next.id).setSelected(true);
            scrollToEntity(next);
        } else {
            // After the last entry, further calls return at once until resetToFirstExamEntry sets
            // a current entry again.
            currentEntity = null;
            EventBus.getDefault().post(new ReadCountEvent());
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // Stops audio and returns the highlight to the first exam entry.
        resetToFirstExamEntry();
    }

    public void playCurrent() {
        startIfInitialized();
    }

    public boolean hasExamEntries() {
        boolean hasEntries = false;
        for (BookPageDataEntity entity : entities) {
            if ((entity.lesson_id == examLesson && examLesson != 0)
                    || (entity.lesson_id != 0 && examLesson == 0)) {
                hasEntries = true;

                break;
            }
        }
        return hasEntries;
    }

    private void deselectAll() {
        for (BookPageDataEntity entity : entities) {
            deselectEntity(entity);
        }
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public int advanceRecitation() {
        // Returns the new one-based index, or -1 once no entry follows. The animation starts from
        // currentEntity's box, so a current entry is needed whenever a next one exists.
        nextEntity = getNextRecitationEntity();
        if (nextEntity == null) {
            deselectEntity(currentEntity);
            recitationIndex = -1;
            currentEntity = null;
        } else {
            deselectEntity(currentEntity);
            recitationIndex++;

            // The overlay is moved to the top child so it draws over region views added after it.
            bringToFront(regionView);
            regionView.setSelected(true);
            regionView.setVisibility(View.VISIBLE);
            float fromX = scale(currentEntity.left);
            float fromY = scale(currentEntity.top);
            float fromWidth = scale(currentEntity.right - currentEntity.left);
            float fromHeight = scale(currentEntity.bottom - currentEntity.top);
            float toX = scale(nextEntity.left);
            float toY = scale(nextEntity.top);
            float toWidth = scale(nextEntity.right - nextEntity.left);
            float toHeight = scale(nextEntity.bottom - nextEntity.top);
            animator.animateRegion(regionView, fromX, fromY, fromWidth, fromHeight, toX, toY, toWidth, toHeight,
                    animationListener, 500);
            // Always scrolls, putting the next box's top one third of the way down. For example,
            // height 900 and toY 1500 scroll to 1200.
            animator.animateScroll(this, getScrollY(), toY - getHeight() / 3, 500);
            animating = true;
        }

        return recitationIndex;
    }

    public BookPageDataEntity getNextRecitationEntity() {
        // Same test as findNextRecitation, but starting after currentEntity instead of a given
        // entity.
        for (int i = entities.indexOf(currentEntity) + 1; i < entities.size(); ++i) {
            if ((entities.get(i).lesson_id == examLesson && examLesson != 0)
                    || (entities.get(i).lesson_id != 0 && examLesson == 0)) {
                return entities.get(i);
            }
        }

        return null;
    }

    public BookPageDataEntity findNextRecitation(BookPageDataEntity entity) {
        for (int i = entities.indexOf(entity) + 1; i < entities.size(); ++i) {
            if ((entities.get(i).lesson_id == examLesson && examLesson != 0)
                    || (entities.get(i).lesson_id != 0 && examLesson == 0)) {
                return entities.get(i);
            }
        }

        return null;
    }

    private void bringToFront(View view) {
        // Removing and re-adding makes the view the last child, so it is drawn on top; this is
        // skipped when it already is.
        if (pageContainer.indexOfChild(view) != pageContainer.getChildCount() - 1) {
            pageContainer.removeView(view);
            pageContainer.addView(view);
        }
    }

    public interface Callback {
        public void onResult(Object result);
    }

    public boolean isAnimating() {
        return animating;
    }

    public BookPageDataEntity getCurrentBoookEntity() {
        return currentEntity;
    }

    public void setExamLession(int examLession) {
        // The matching methods read this value live, but region numbering changes only when
        // setViewsBackground next repaints.
        this.examLesson = examLession;
    }

    private class PageClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // EXAM ignores clicks, and HOMEWORK_READ plays the clicked region without changing
            // currentEntity or lastEntity.
            if (pageState.equals(PageState.EXAM) || pageState.equals(PageState.HOMEWORK_READ)) {
                if (pageState.equals(PageState.HOMEWORK_READ)) {
                    onHomeworkClick(v);
                } else {
                    onExamClick(v);
                }
                return;

            }
            // In other states, the previous region is unhighlighted and the clicked one becomes
            // current before the per-state handler runs. SHOW_ONLY has no handler, so only this
            // update happens.
            deselectEntity(currentEntity);
            currentEntity = findEntityById(id);
            if (pageState.equals(PageState.DEFAULT)) {
                onDefaultClick(v);
            } else if (pageState.equals(PageState.SHOW_TRANSLATE)) {
                onTranslateClick(v);
            } else if (pageState.equals(PageState.READ_BOOK_ALL)) {
                onReadAllClick(v);
            } else if (pageState.equals(PageState.RECITATION)) {
                onRecitationClick(v);
            }
            // Remembered so the next click in DEFAULT or READ_BOOK_ALL can unmark this region.
            lastEntity = currentEntity;

        }

        private void onHomeworkClick(View v) {
            if (mediaPlayer != null) {
                // Resetting first cuts off any audio that is still playing.
                mediaPlayer.reset();
                playEntity(findEntityById(v.getId()), null);
            }
        }

        private void onExamClick(View v) {
            return;
        }

        private BookPageDataEntity findEntityById(int id) {
            BookPageDataEntity target = null;
            // Linear search by view id; returns null when no entity has that id.
            for (BookPageDataEntity entity : entities) {
                if (entity.id == id) {
                    target = entity;
                    break;
                }
            }
            return target;
        }

        private void onRecitationClick(View v) {
            // Only numbered entries, which carry a tag, respond. Hiding the number while selected
            // is undone by deselectEntity.
            if (v.getTag() != null) {
                playEntityAudio(currentEntity);
                v.setSelected(true);
                ((TextView) v).setTextColor(Color.TRANSPARENT);
            }
        }

        private void onReadAllClick(View v) {
            deselectEntity(lastEntity);
            // The running advance is cancelled and this click jumps the sequence here. On
            // completion, clearSelection continues from the clicked region, because currentEntity
            // now points to it.
            animating = true;
            animator.cancel();
            v.setSelected(true);
            mediaPlayer.reset();
            playEntityAudio(currentEntity);
        }

        private void onTranslateClick(View v) {
            // Every branch selects, plays and remembers the clicked region; only a click on a
            // different region first deselects the previously selected one.
            if (selectedEntity == null) {
                selectEntity(currentEntity);
                playEntityAudio(currentEntity);
                selectedEntity = currentEntity;
            } else if (currentEntity.equals(selectedEntity)) {
                selectEntity(currentEntity);
                playEntityAudio(currentEntity);
                selectedEntity = currentEntity;
            } else {
                deselectEntity(selectedEntity);
                selectEntity(currentEntity);
                playEntityAudio(currentEntity);
                selectedEntity = currentEntity;
            }
        }

        private void onDefaultClick(View v) {
            // Unmarks the previously clicked region so only one region shows as selected.
            if (lastEntity != null) {
                findViewById(lastEntity.id).setSelected(false);
            }
            v.setSelected(true);
            playEntityAudio(currentEntity);
        }
    }

    static class PageHandler extends Handler {
        private final BookImageClickView view;

        /**
         * No looper is passed, so messages are handled on the thread that built the view. Message
         * 0 autoplays the current region, and message 1 retries startup.
         */
        PageHandler(BookImageClickView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (view.currentEntity != null) {
                    view.selectEntity(view.currentEntity);
                    view.playEntityAudio(view.currentEntity);
                }
            } else if (msg.what == 1) {
                view.startIfInitialized();
            }
        }
    }

    static class AnimationEndListener extends AnimatorListenerAdapter {
        private final BookImageClickView view;

        AnimationEndListener(BookImageClickView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.animating = false;
            // nextEntity becomes current and is selected; audio follows only in autoPlay mode, and
            // its completion can chain the next advance.
            view.currentEntity = view.nextEntity;
            view.regionView.setVisibility(View.GONE);
            if (view.currentEntity != null) {
                view.selectEntity(view.currentEntity);
                if (view.autoPlay) {
                    view.playEntityAudio(view.currentEntity);
                }
            }
        }
    }

    static class AudioCompletionListener implements AudioPlayer.PlayerCallback {
        private final BookImageClickView view;

        AudioCompletionListener(BookImageClickView view) {
            this.view = view;
        }

        @Override
        public void onComplete() {
            // Completion of each region's audio goes to clearSelection, which continues read-all
            // or turns the page.
            view.clearSelection();
        }
    }

    /** Reading order: top to bottom, then left to right. */
    static class EntityOrderComparator implements Comparator<BookPageDataEntity> {
        EntityOrderComparator(BookImageClickView view) {
        }

        @Override
        public int compare(BookPageDataEntity a, BookPageDataEntity b) {
            // Regions must share exactly the same top to be ordered by left. For example, tops 10
            // with lefts 200 and 50 put the 50 region first.
            int byTop = Float.compare(a.top, b.top);
            return byTop != 0 ? byTop : Float.compare(a.left, b.left);
        }
    }
}

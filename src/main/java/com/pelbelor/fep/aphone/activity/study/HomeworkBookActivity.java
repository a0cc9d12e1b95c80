/*
 * Runs one homework page of a textbook, either as a read-aloud task or as a timed recitation that
 * is recorded and scored. During creation, readIntentExtras picks the mode, grade, term and the
 * single page to show before loadData reads or downloads the book, so initViews must run before
 * loadData. The pager adapter inflates page views and binds each one once its image and audio
 * files are on disk, downloading any missing ones behind a loading dialog. In recitation, each
 * recorded sentence is queued as an evaluation task and scored one at a time; once the page is
 * finished, scores are grouped per lesson, shown and submitted. Reading rounds advance on
 * ReadCountEvent and are saved under the user, homework and text ids, and the last round submits
 * the read task.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.cache.BookListCache;
import com.pelbelor.fep.aphone.cache.BookPageCache;
import com.pelbelor.fep.aphone.cache.ResourceFileCache;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.common.BookStore;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.dialog.CountDownDialog;
import com.pelbelor.fep.aphone.dialog.LoadingDialog;
import com.pelbelor.fep.aphone.download.DownloadState;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.event.BookLoadEvent;
import com.pelbelor.fep.aphone.event.DownloadEvent;
import com.pelbelor.fep.aphone.event.HomeworkEvent;
import com.pelbelor.fep.aphone.event.NextPageEvent;
import com.pelbelor.fep.aphone.event.PageSelectEvent;
import com.pelbelor.fep.aphone.event.ReadCountEvent;
import com.pelbelor.fep.aphone.entity.BookPageDataEntity;
import com.pelbelor.fep.aphone.entity.BookPageEntity;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.entity.ReciteTextEntity;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.ui.BookImageClickView;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.PageState;
import com.pelbelor.fep.aphone.ui.RecorderVisulizer;
import com.pelbelor.fep.aphone.ui.normal.HackyViewPager;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.BookDownloader;
import com.pelbelor.fep.aphone.util.CacheCleaner;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.EnglishTextUtil;
import com.pelbelor.fep.aphone.util.GuideHelper;
import com.pelbelor.fep.aphone.util.ReadProgressStore;
import com.pelbelor.fep.aphone.util.RecordManager;
import com.pelbelor.fep.aphone.util.ScoreUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import com.voice.evaluation.sdk.core.engine.EvaluationEngine;
import com.voice.evaluation.sdk.core.engine.EvaluationEngineFactory;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;
import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;
import de.greenrobot.event.EventBus;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

/**
 * Serves as its own evaluation listener and request listener, so engine callbacks and the results
 * of requests 108, 111 and 126 all arrive at the methods below.
 */
public class HomeworkBookActivity extends BaseActivity implements EvaluationEngine.EvaluationListener,
		RequestManager.RequestListener {
	/**
	 * Keys shared by start, which writes the extras, and readIntentExtras, which reads them back;
	 * the two must stay in step.
	 */
	private static final String EXTRA_HOMEWORK_ID = "homework_id";
	private static final String EXTRA_ENTITY = "entity";
	private static final String EXTRA_IS_LAST = "is_last";
	private static final String EXTRA_TERM = "term";
	private static final String EXTRA_GRADE_ID = "grade_id";

	@ViewInject(R.id.tv_back)
	private TextView backText;

	@ViewInject(R.id.tv_right_exam)
	private TextView examText;

	/**
	 * Filled by createResultDialog and null until the first score dialog is built.
	 */
	TextView examResultText;
	RatingBar examStars;
	/**
	 * The pager's primary page, tracked in setPrimaryItem and null until the pager sets one;
	 * click, record and download handlers dereference it.
	 */
	BookImageClickView currentPage;
	/**
	 * Id of the page whose resources are downloading; DownloadEvent handling reads the shared
	 * DownloadState under this id instead of reading the event itself.
	 */
	private int currentPageId;

	private BookPagerAdapter pagerAdapter;
	CountDownDialog timeCountDialog;

	@ViewInject(R.id.vp_container)
	private HackyViewPager pager;

	@ViewInject(R.id.tv_right_retry)
	TextView retryText;

	@ViewInject(R.id.tv_guide)
	TextView guideText;
	@ViewInject(R.id.rv_micphone)
	RecorderVisulizer micRecorder;

	RecordManager recordManager;
	private RecordManager.RecordListener recordListener;

	EvaluationEngine evaluationEngine;

	@ViewInject(R.id.tv_right_read)
	private TextView readButtonText;

	@ViewInject(R.id.tv_read_next)
	private TextView nextText;

	private ArrayList<BookPageEntity> bookPages;

	private LoadingDialog loadingDialog;

	private ConfirmDialog messageDialog;

	private boolean cycle = true;

	/**
	 * pageState is what pages are currently given; defaultPageState is what switchPageState falls
	 * back to when neither the exam button nor the read button is selected.
	 */
	private PageState pageState = PageState.SHOW_ONLY;
	private PageState defaultPageState = PageState.SHOW_ONLY;

	/**
	 * Page views keyed by pager position, added when a page is instantiated and removed when it is
	 * destroyed, so the map holds only pages the pager currently keeps.
	 */
	private HashMap<Integer, BookImageClickView> pageViews = new HashMap<Integer, BookImageClickView>();

	public ReciteTextEntity reciteText;// 背诵输入
	public ReadTextEntity readText;// 朗读输入

	/**
	 * Set once the last sentence of the page has been recorded; it tells the evaluation callbacks
	 * to build and show the score as soon as the queue drains.
	 */
	boolean submitWhenDone;
	/**
	 * Parallel lists sent with request 111; showScoreResult fills each with one entry for the
	 * recited lesson.
	 */
	private ArrayList<Integer> chosenLessonIds;
	private ArrayList<Integer> chosenScores;

	/**
	 * Stays -1 when no homework id was passed, and then no homework entity is read.
	 */
	private int homeworkId;

	Dialog resultDialog;
	Button commitButton;
	private Button restartButton;
	private ImageView closeImage;

	private int examPageId = 0;// 将来要展示的页数

	/**
	 * Defaults come from the logged-in user; readIntentExtras overrides grade and term when the
	 * extras are present.
	 */
	int gradeId = OwnApplication.getUser().grade_id;
	int term = OwnApplication.getUser().volume;
	/**
	 * Fixed at 1 for every cache lookup, book download and BookLoadEvent match.
	 */
	int volume = 1;
	
	/**
	 * 1-based number of the next sentence to record, shown in the guide text and restored on
	 * resume.
	 */
	int currentSentenceIndex = 1;

	private Handler handler = new Handler();
	/**
	 * Makes the recitation guide overlay appear at most once per activity instance.
	 */
	private boolean guideShown = false;

	/**
	 * Binds the page straight away when nothing is missing; otherwise it starts a download for the
	 * page's id, and the DownloadEvent SUCCESS branch binds the page later.
	 */
	public void loadPageResources(final BookImageClickView page, int index) {
		ArrayList<ResourceFileEn> files = collectPendingResources(index);

		if (files.size() == 0) {
			bindPageView(page, index);
		} else {
			showDownloadDialog();
			currentPageId = bookPages.get(index).id;
			ResourceDownloader.get(currentPageId).download(files, this);
		}
	}

	/**
	 * Reuses one dialog, dismissing it before showing it again so repeated downloads do not stack
	 * dialogs.
	 */
	private void showDownloadDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		} else {
			loadingDialog.dismiss();
		}

		loadingDialog.show(this);
		pager.setPagingScroll(false);
	}

	private void dismissDownloadDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Hands the page its entity, state, cycle flag and player, and tags it so setPrimaryItem will
	 * not load it again.
	 */
	private void bindPageView(final BookImageClickView page, int index) {
		page.setBookPage(bookPages.get(index));
		page.setPageState(pageState);
		page.setCycle(cycle);

		if (mediaController != null) {
			page.setMediaPlayerController(mediaController);
		}

		page.setTag("init");
		// Only the page that matches the homework's page id is given the recited lesson's id.
		if (examPageId == bookPages.get(index).id && reciteText != null) {
			page.setExamLession(reciteText.id);
		}

		if (reciteText != null) {
			if (!guideShown) {
				GuideHelper.show(this, (ViewGroup) getWindow().getDecorView());
			}
			guideShown = true;
		}
	}

	/**
	 * Engines started for this attempt, minus failed retries; recordCount - 1 indexes the sentence
	 * being scored in recordedEntities, because tasks leave the queue from the front in recording
	 * order.
	 */
	int recordCount = 0;// 记录索引
	/**
	 * Sentences recorded in this attempt, in the same order as evaluationTasks; each evaluation
	 * result is written back into its entry.
	 */
	ArrayList<BookPageDataEntity> recordedEntities = new ArrayList<BookPageDataEntity>();
	Vector<EvaluationTask> evaluationTasks = new Vector<EvaluationTask>();
	/**
	 * Consecutive failures of the task at the head of the queue; it is reset whenever that task is
	 * scored or dropped.
	 */
	private int failCount = 0;
	private boolean isLast = false;
	/**
	 * 1 when the homework is marked last, otherwise 0; it is sent with requests 111 and 126.
	 */
	private int lastFlag = 0;

	/**
	 * 筛选需要加载的图片或者声音文件
	 */
	private ArrayList<ResourceFileEn> collectPendingResources(int index) {
		// The image is checked by its local path and, if absent, requested from ResourceFileCache;
		// the result may be empty, which means the page can be bound at once.
		ArrayList<ResourceFileEn> files = new ArrayList<ResourceFileEn>();
		BookPageEntity pageEntity = bookPages.get(index);

		File image = new File(AudioFileUtils.getImagePath(pageEntity.image));
		if (!image.exists()) {
			ResourceFileEn imageFile = ResourceFileCache.getInstance().getFile(pageEntity.image, 1);
			files.add(imageFile);
		}

		// Audio is only considered when the feature flag is on; only ids whose local files are
		// absent are requested, in one batch.
		if (BookStore.isFeatureOn("ZHL_DIANDU_BOOK")) {
			ArrayList<Long> audioIds = new ArrayList<Long>();
			for (int i = 0; i < pageEntity.click_data.size(); i++) {
				BookPageDataEntity data = pageEntity.click_data.get(i);

				File file = new File(AudioFileUtils.getAudioPath(data.audio_id));
				if (!file.exists()) {
					audioIds.add(Long.valueOf(data.audio_id));
				}
			}

			if (audioIds.size() != 0) {
				ArrayList<ResourceFileEn> audioFiles = ResourceFileCache.getInstance().getFiles(
						audioIds, 2);

				// A null batch is skipped, so the page is then bound with whatever is already
				// local.
				if (audioFiles != null) {
					files.addAll(audioFiles);
				}
			}
		}

		return files;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Registration comes before loadData, so the activity is already subscribed when loadData
		// starts a book download.
		EventBus.getDefault().register(this);
		setContentView(R.layout.homework_book_activity);
		ViewUtils.inject(this);

		initViews();
		loadData();
	}

	@Override
	public void initViews() {
		// readIntentExtras runs before the adapter is attached and before loadData, so page
		// filtering and cache lookups see the homework entity, page id, grade and term.
		guideText.setVisibility(View.GONE);
		setupRecorder();
		setupTimeCountDialog();
		readIntentExtras();

		recordManager = new RecordManager();
		// The volume provider reads recordManager each time it is called, so it does not depend on
		// the order in which the recorder was created.
		micRecorder.setGerVolume(new VolumeListener(this));

		pagerAdapter = new BookPagerAdapter();
		pager.setAdapter(pagerAdapter);

		bindClickListeners();
		recordListener = new HomeworkRecordListener(this);
		recordManager.setListener(recordListener);
	}

	/**
	 * Does nothing while an engine is in flight or the queue is empty; the 500 ms delay is
	 * re-checked inside ScheduleEvaluationTask, so two posts start only one engine.
	 */
	final void scheduleNextEvaluation() {
		if (evaluationEngine == null && evaluationTasks.size() > 0) {
			handler.postDelayed(new ScheduleEvaluationTask(this), 500);
		}
	}

	private void bindClickListeners() {
		backText.setOnClickListener(this);
		examText.setOnClickListener(this);
		retryText.setOnClickListener(this);
		micRecorder.setOnClickListener(this);
		nextText.setOnClickListener(this);
		readButtonText.setOnClickListener(this);
	}

	private AudioPlayer mediaController;

	@Override
	public void loadData() {
		// On a cache miss, the tip and the downloader are started and the pages arrive later
		// through BookLoadEvent SUCCESS; on a hit, the pages are applied at once.
		if (BookPageCache.getInstance().getPages(gradeId, term, volume) == null) {
			showSlowLoadTip();
			BookDownloader.create(gradeId, term, volume).start();
		} else {
			this.bookPages = (ArrayList<BookPageEntity>) BookListCache.getInstance().getBooks(
					gradeId, term, volume);
			applyBookPages();
		}

		// With the feature on, pages default to DEFAULT and share the AudioPlayer instance instead
		// of SHOW_ONLY.
		if (BookStore.isFeatureOn("ZHL_DIANDU_BOOK")) {
			defaultPageState = PageState.DEFAULT;
			pageState = defaultPageState;
			mediaController = AudioPlayer.getInstance();
		}
	}

	private void showSlowLoadTip() {
		// Built once with 0% progress; later calls only show it again until dismissSlowLoadTip
		// discards it.
		if (messageDialog == null) {
			messageDialog = new ConfirmDialog(this);
			messageDialog.setPositiveButton("知道了", new KnownDialogListener(this));
			Spanned spanned = Html.fromHtml("第一次加载比较慢哦, 耐心等待一下<br/>已经加载了"
					+ "<font color='#FF6C00'>" + 0 + "%</font>" + "的数据");
			messageDialog.setMessage(spanned);
		}

		messageDialog.show();
	}

	/**
	 * Nulling the dialog makes updateSlowLoadTip a no-op, so after the user closes it no further
	 * progress is shown.
	 */
	final void dismissSlowLoadTip() {
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
	}

	private void updateSlowLoadTip(int progress) {
		if (messageDialog != null) {
			Spanned spanned = Html.fromHtml("第一次加载比较慢哦, 耐心等待一下<br/>已经加载了"
					+ "<font color='#FF6C00'>" + progress + "%</font>" + "的数据");
			messageDialog.setMessage(spanned);
		}
	}

	private void readIntentExtras() {
		homeworkId = getIntent().getIntExtra(EXTRA_HOMEWORK_ID, -1);
		gradeId = getIntent().getIntExtra(EXTRA_GRADE_ID, gradeId);
		term = getIntent().getIntExtra(EXTRA_TERM, term);
		// isLast only feeds lastFlag.
		isLast = getIntent().getBooleanExtra(EXTRA_IS_LAST, false);
		if (isLast) {
			lastFlag = 1;
		}
		if (homeworkId != -1) {
			// 需要输入页数和课ID
			Serializable serializable = getIntent().getSerializableExtra(EXTRA_ENTITY);

			if (serializable instanceof ReadTextEntity) {
				readText = (ReadTextEntity) serializable;
				// The count is stored with a trailing "遍", which is stripped before parsing, so
				// "3遍" gives 3; any other leftover text makes Integer.valueOf throw.
				totalReadRounds = Integer.valueOf(readText.read_count.replace("遍", ""));

				examPageId = readText.page_id;

				examText.setVisibility(View.GONE);
				nextText.setVisibility(View.GONE);
				readButtonText.setVisibility(View.VISIBLE);

				// A finished text keeps a plain label; an unfinished one resumes at the saved
				// round, which defaults to 1.
				if (readText.if_finished == 1) {
					readButtonText.setText("朗读\n课文");
				} else {
					// Progress is stored under userId_homeworkId_readTextId, the same key
					// ReadCountEvent handling writes.
					currentReadRound = ReadProgressStore.get(this, OwnApplication.getUserId() + "_"
							+ homeworkId + "_" + readText.id, 1);

					// Caps the saved round at the total, so a stored 4 with a total of 3 shows
					// round 3.
					if (currentReadRound > totalReadRounds) {
						currentReadRound = totalReadRounds;
					}

					readButtonText.setText("开始\n" + "第" + currentReadRound + "遍");
				}
			} else if (serializable instanceof ReciteTextEntity) {
				// Recitation shows only the exam button; reading shows only the read button, and
				// the next button appears later through switchPageState.
				reciteText = (ReciteTextEntity) serializable;
				examPageId = reciteText.page_id;
				examText.setVisibility(View.VISIBLE);
				nextText.setVisibility(View.GONE);
				readButtonText.setVisibility(View.GONE);
			}
		}
		retryText.setVisibility(View.GONE);
	}

	private void setupRecorder() {
		// The microphone stays hidden until the countdown finishes and exam mode starts.
		micRecorder.setBackgroudnResource(R.drawable.bg_mic_orange2);
		micRecorder.setmProgressLineWidthSP(2);
		micRecorder.setIntervalDP(3);
		micRecorder.setProgressClockwise(true);
		micRecorder.setmProgressColor(getResources().getColor(R.color.common_txt_orange));
		micRecorder.setVisibility(View.GONE);
	}

	private void setupTimeCountDialog() {
		timeCountDialog = new CountDownDialog(this,
				R.style.FullScreenTimeCountDownDialog,
				R.drawable.bg_time_count_green_shape);
		// When the countdown ends, TimeUpListener switches pages to EXAM and reveals the recording
		// controls.
		TimeUpListener timeUpListener = new TimeUpListener(this);

		timeCountDialog.setListener(timeUpListener);
	}

	final void createResultDialog() {
		// Non-cancelable, so the dialog closes only through its commit, restart or close controls.
		resultDialog = new Dialog(this, R.style.TalkPauseDialog);
		resultDialog.setContentView(R.layout.read_exam_result_dialog);
		resultDialog.setCanceledOnTouchOutside(false);
		resultDialog.setCancelable(false);

		commitButton = (Button) resultDialog.findViewById(R.id.bt_commit);
		restartButton = (Button) resultDialog.findViewById(R.id.bt_restart);
		closeImage = (ImageView) resultDialog.findViewById(R.id.iv_close);
		examResultText = (TextView) resultDialog.findViewById(R.id.tv_exam_result);
		examStars = (RatingBar) resultDialog.findViewById(R.id.rb_exam_stars);
		commitButton.setOnClickListener(this);
		restartButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back: {
			guideText.setVisibility(View.GONE);
			micRecorder.setVisibility(View.GONE);
			finish();
		}
			break;
		case R.id.iv_close: {
			resultDialog.dismiss();
			resetExamState();
		}
			break;
		case R.id.tv_right_exam: {
			// Recitation can only be started while the homework is unsubmitted and the current
			// page has recitable text; otherwise a message is shown.
			if (reciteText.if_finished == 0) {// 如果没有完成才执行
				if (currentPage.hasRecitable()) {
					examText.setSelected(!examText.isSelected());

					// Selecting starts a fresh attempt with the countdown, which enters exam mode when
					// it ends. Deselecting stops the countdown and leaves exam mode through
					// resetExamState.
					if (examText.isSelected()) {
						clearAttempt();
						timeCountDialog.start();
						examText.setText("退出\n背诵");
					} else {
						stopCountdown();
						resetExamState();
					}
				} else {
					ObjectUtils.showToast(HomeworkBookActivity.this, "本页面没有背诵的课文哦！");
				}
			} else {
				ConfirmDialog confirmDialog = new ConfirmDialog(HomeworkBookActivity.this);
				confirmDialog.setMessage("作业已经交了哦，不能改啦！");
				confirmDialog.setPositiveButton("确定", new ConfirmExitListener(this, confirmDialog));
				confirmDialog.show();
			}
		}
			break;
		case R.id.tv_right_retry: {
			// Any recording in progress is dropped; the attempt's queues are cleared when
			// restartExam selects the exam button again.
			recordManager.cancelRecording();

			if (examText.isSelected()) {
				guideText.setVisibility(View.GONE);
				micRecorder.setVisibility(View.GONE);
				stopCountdown();
				restartExam();
			}
		}
			break;
		case R.id.tv_right_read: {
			// Toggling the read button moves pages between HOMEWORK_READ and the default state.
			view.setSelected(!view.isSelected());
			switchPageState();
		}
			break;
		case R.id.tv_read_next: {
			// A tap within 1.5 s of the previous one is refused and also restarts the window, so
			// fast repeated taps keep being refused.
			if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
				lastClickTime = SystemClock.elapsedRealtime();
				showToast("要认真朗读课文哦！");
				break;
			}
			lastClickTime = SystemClock.elapsedRealtime();

			// The button's label decides the action: next sentence, replay the text, or submit
			// once every round is read.
			String text = ((TextView) view).getText().toString().trim();
			if (text.equals("下一句")) {
				currentPage.playNextSentence();
			} else if (text.equals("再一遍")) {
				((TextView) view).setText("下一句");

				// Replaying refreshes the round label, which ReadCountEvent handling has already
				// advanced.
				if (readText.if_finished == 0) {
					readButtonText.setText("开始\n" + "第" + currentReadRound + "遍");
				}

				currentPage.replay();
			} else if (text.equals("完成")) {
				// Request 126 submits the read task; onRequestFinished resets the read UI when it
				// succeeds.
				executeRequest(
						RequestFactory.create(126,
								homeworkId, readText.id, lastFlag),
						this);
			}
		}
			break;
		case R.id.rv_micphone: {
			recordCurrentSentence();
		}
			break;

		case R.id.bt_commit: {
			// Request 111 submits the lesson ids and scores chosen by showScoreResult.
			executeRequest(
					RequestFactory.create(111, homeworkId,
							chosenLessonIds, chosenScores, lastFlag),
					this);
		}
			break;
		case R.id.bt_restart: {
			resultDialog.dismiss();
			stopCountdown();
			restartExam();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears every piece of per-attempt state, so a new attempt never mixes with queued tasks or
	 * results from an earlier one.
	 */
	final void clearAttempt() {
		recordedEntities.clear();
		evaluationTasks.clear();
		recordCount = 0;
		failCount = 0;
		hasFailedScore = false;
		submitWhenDone = false;
	}

	/**
	 * resetExamState deselects the exam button first, so performClick selects it again and starts
	 * a fresh attempt with its countdown.
	 */
	final void restartExam() {
		resetExamState();
		examText.performClick();
	}

	/**
	 * Hides the recording controls, restores the exam label and recomputes the page state, which
	 * leaves EXAM mode.
	 */
	final void resetExamState() {
		guideText.setVisibility(View.GONE);
		micRecorder.setVisibility(View.GONE);
		retryText.setVisibility(View.GONE);

		examText.setText("背诵\n课文");
		examText.setSelected(false);
		switchPageState();
	}

	/**
	 * True only if the current item's page has a non-null, non-empty click_data list.
	 */
	private boolean hasClickData() {
		return bookPages.get(pager.getCurrentItem()).click_data != null
				&& bookPages.get(pager.getCurrentItem()).click_data.size() != 0;
	}

	private void recordCurrentSentence() {
		// A tap while recording stops the recording, which leads to
		// HomeworkRecordListener.onRecordFinish; a tap while the page plays audio does nothing.
		if (recordManager.isRecording()) {
			recordManager.stopRecording();
		} else if (!currentPage.isPlaying()) {// 录制的使用是在播放音频，就直接返回
			BookPageDataEntity data = currentPage.getCurrentBoookEntity();
			if (data != null) {
				// The entity and its task are appended together, which keeps recordedEntities and
				// evaluationTasks aligned by index.
				recordedEntities.add(data);
				// The current time in milliseconds names the recording; the task's audio path is
				// the root directory plus this name.
				String fileName = String.valueOf(System.currentTimeMillis());
				String language = EnglishTextUtil.normalize(data.english_text);

				recordManager.startRecording(AudioFileUtils.getRootDir(), fileName, language);

				evaluationTasks.add(ColorUtils.createEvaluationTask(data.english_text,
						AudioFileUtils.getRootDir() + fileName));

				guideText.setText("点击按钮，结束录音");

				StatisticsAgent.recordEvent(2, data.id);
			}
		}
	}

	private long lastClickTime = 0;

	final void stopCountdown() {
		timeCountDialog.stop();
	}

	/**
	 * Pushes the current pageState to every live page, not just the primary one.
	 */
	private void refreshPageStates() {
		for (Integer position : pageViews.keySet()) {
			BookImageClickView pageView = pageViews.get(position);
			if (pageView != null) {
				pageView.setPageState(pageState);
			}
		}
	}

	private void applyCurrentPageState() {
		if (currentPage == null) {
			return;
		}

		currentPage.setPageState(pageState);

		// Entering EXAM always restarts the guide at sentence 1.
		if (pageState.equals(PageState.EXAM)) {
			guideText.setText("点击开始" + "第1句" + "录音");
		}
	}

	/**
	 * The exam button takes priority over the read button; in either mode swiping is disabled so
	 * the pages stay put.
	 */
	final void switchPageState() {
		if (examText.isSelected()) {
			pageState = PageState.EXAM;
			pager.swipeEnabled = false;
		} else if (readButtonText.isSelected()) {
			pageState = PageState.HOMEWORK_READ;
			pager.swipeEnabled = false;
			nextText.setText("下一句");
			nextText.setVisibility(View.VISIBLE);
		} else {
			pageState = defaultPageState;
			pager.swipeEnabled = true;
			nextText.setVisibility(View.GONE);
		}

		applyCurrentPageState();
	}

	@Override
	protected void onResume() {
		// Restores the guide to the next sentence still to record, since the page itself may have
		// reset it to sentence 1.
		if (pageState.equals(PageState.EXAM)) {
			guideText.setText("点击开始" + "第" + currentSentenceIndex + "句" + "录音");
		}

		super.onResume();

		// Both homework kinds log the same event with the homework id.
		if (readText != null) {
			StatisticsAgent.recordEvent(1, homeworkId);
		} else if (reciteText != null) {
			StatisticsAgent.recordEvent(1, homeworkId);
		}
	}

	@Override
	public void onPause() {
		// In reading mode only the audio is paused; in exam mode a recording in progress is
		// cancelled; in other modes all live pages are refreshed.
		if (pageState.equals(PageState.EXAM) || pageState.equals(PageState.HOMEWORK_READ)) {
			if (pageState.equals(PageState.HOMEWORK_READ)) {
				if (mediaController != null) {
					mediaController.pause();
				}
			} else if (recordManager.isRecording()) {
				recordManager.cancelRecording();

				if (evaluationTasks.size() > 0) {
					// The recording being cancelled is the one whose task and sentence were queued
					// last, so dropping both tails keeps them to finished recordings only.
					evaluationTasks.remove(evaluationTasks.size() - 1);// 移除掉录音流程中的最后一个未录完的任务
					recordedEntities.remove(recordedEntities.size() - 1);
				}

				// Returns the microphone progress ring to its idle look after the cancelled
				// recording.
				micRecorder.reset();
			}
		} else {
			refreshPageStates();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pages are refreshed unless reading mode is active, then the recorder and player are
		// released and the bus subscription is removed.
		if (!pageState.equals(PageState.HOMEWORK_READ)) {
			refreshPageStates();
		}

		recordManager.release();

		if (mediaController != null) {
			mediaController.release();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Jumps without animation.
	 */
	public void setCurrentPage(int index) {
		pager.setCurrentItem(index, false);
	}

	/**
	 * Serves the filtered page list; getCount is 0 until bookPages is set, so no page views exist
	 * before loading ends.
	 */
	private class BookPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The pager calls this repeatedly, so work is done only when the primary object
			// changes.
			if (currentPage == null || !currentPage.equals(object)) {
				if (object instanceof BookImageClickView) {
					// Re-applies the state to the outgoing page before currentPage is replaced.
					if (currentPage != null) {
						applyCurrentPageState();
					}

					currentPage = (BookImageClickView) object;

					if (hasClickData()) {
						applyCurrentPageState();
					}

					// An untagged page was not bound at instantiation because files were missing,
					// so its resources are fetched now.
					if (currentPage.getTag() == null) {
						loadPageResources(currentPage, position);
					}
				}
			}

			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return bookPages != null ? bookPages.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "页头信息";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps existing page
			// views instead of recreating them.
			return super.getItemPosition(object);
		}

		public View createPageView(ViewGroup container, int position) {
			BookImageClickView pageView = (BookImageClickView) View.inflate(HomeworkBookActivity.this,
					R.layout.read_book_pager_item, null);
			container.addView(pageView);

			// Only binds when everything is local; otherwise the page waits, untagged, for
			// setPrimaryItem to start its download.
			ArrayList<ResourceFileEn> files = collectPendingResources(position);

			if (files.size() == 0) {
				bindPageView(pageView, position);
			}

			pageViews.put(position, pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

			if (object instanceof BookImageClickView) {
				// Removes the entry so pageViews never holds a view that is no longer in the
				// pager.
				pageViews.remove(Integer.valueOf(position));
			}
		}
	}

	@Override
	public void onEvaluationData(EvaluationEngine engine, byte[] data,
			int offset, int length) {
		// do nothing
	}

	@Override
	public void onEvaluationEnd(EvaluationEngine engine, int volume) {
		// do nothing
	}

	@Override
	public void onEvaluationError(EvaluationEngine engine,
			EvaluationFailure failure, EvaluationEngine.EvaluationError error) {
		// Each task gets three attempts: after the first and second failures the same head task is
		// retried, and the third failure drops it.
		failCount++;
		LogUtil.log("评测失败", "评测失败");

		// A dropped task marks the attempt as failed, so showScoreResult will offer a retry
		// instead of a score.
		if (failCount > 2) {
			evaluationTasks.remove(0);
			failCount = 0;
			hasFailedScore = true;
			evaluationEngine = null;

			// If the dropped task was the last one after recitation ended, the result path runs
			// here, because no success callback will arrive.
			if (submitWhenDone && evaluationTasks.size() == 0) {
				showScoreResult(buildSpokenResults());
			} else {
				scheduleNextEvaluation();
			}
		} else {
			evaluationEngine = null;
			// Undoes the increment from ScheduleEvaluationTask, so the retry scores the same entry
			// in recordedEntities.
			recordCount--;
			scheduleNextEvaluation();
		}
	}

	@Override
	public void onEvaluationStart(EvaluationEngine engine, int sampleRate) {
		LogUtil.log("开始评测", "开始评测" + sampleRate);
	}

	Boolean hasFailedScore = false;
	boolean unusedFlag = false;

	@Override
	public void onEvaluationResult(EvaluationEngine engine, String json, boolean isSuccess,
			String audioPath, EvaluationEngine.EvaluationResult result) {
		// Writes only when recordCount points at a recorded entry, i.e. 1 through
		// recordedEntities.size().
		if (evaluationTasks.size() > 0 && recordCount <= recordedEntities.size() && recordCount > 0) {
			recordedEntities.get(recordCount - 1).last_audio_path = audioPath;
			recordedEntities.get(recordCount - 1).last_result_json = json;
			PCResult pcResult = new Gson().fromJson(json, PCResult.class);

			// Score is the sum of each line's score times 100; two lines scoring 0.8 and 0.9 give
			// 170.
			recordedEntities.get(recordCount - 1).last_audio_score = 0;

			for (int i = 0; i < pcResult.lines.size(); i++) {
				recordedEntities.get(recordCount - 1).last_audio_score += pcResult.lines.get(i).score * 100.0;
			}

			// The scored task leaves the queue from the front, and failCount starts over for the
			// next one.
			evaluationTasks.remove(0);
			evaluationEngine = null;
			failCount = 0;

			if (evaluationTasks.size() > 0) {
				scheduleNextEvaluation();
			} else if (submitWhenDone && recordCount == recordedEntities.size()) {
				hideLoadingDialog();
				showScoreResult(buildSpokenResults());
				recordCount = 0;
				CacheCleaner.clean(AudioFileUtils.getRootDir());
			}
		}

		// Cleared on every callback, including ignored ones, so scheduleNextEvaluation is never
		// blocked.
		evaluationEngine = null;
	}

	/**
	 * Groups the sentences by lesson id, joining each lesson's result JSON, audio paths and
	 * durations with "￥" and summing their scores, then averages and sends one request 108 per
	 * lesson.
	 */
	private SparseArray<SpokenResultEntity> buildSpokenResults() {
		SparseArray<SpokenResultEntity> entities = new SparseArray<SpokenResultEntity>();

		for (int i = 0; i < recordedEntities.size(); i++) {
			int lessonId = recordedEntities.get(i).lesson_id;

			SpokenResultEntity spokenResultEntity = entities.get(lessonId);

			if (spokenResultEntity == null) {
				spokenResultEntity = new SpokenResultEntity();
				spokenResultEntity.lesson_id = lessonId;
				spokenResultEntity.last_score_jsons = "";
				spokenResultEntity.last_score_urls = "";
				spokenResultEntity.audio_span_times = "";
				spokenResultEntity.last_score = 0;
				entities.put(lessonId, spokenResultEntity);
			}

			spokenResultEntity.last_score_jsons += recordedEntities.get(i).last_result_json + "￥";
			spokenResultEntity.last_score_urls += recordedEntities.get(i).last_audio_path + "￥";
			spokenResultEntity.audio_span_times += recordedEntities.get(i).audio_span_time + "￥";
			spokenResultEntity.last_score += recordedEntities.get(i).last_audio_score;
		}

		// The trailing "￥" is trimmed before counting, so a lesson with two sentences scoring 170
		// and 150 gets (170 + 150) / 2 = 160.
		for (int i = 0; i < entities.size(); i++) {
			SpokenResultEntity spokenResultEntity = entities.get(entities.keyAt(i));
			if (spokenResultEntity != null) {
				spokenResultEntity.audio_span_times = spokenResultEntity.audio_span_times.substring(
						0, spokenResultEntity.audio_span_times.length() - 1);
				spokenResultEntity.last_score_jsons = spokenResultEntity.last_score_jsons.substring(
						0, spokenResultEntity.last_score_jsons.length() - 1);
				spokenResultEntity.last_score_urls = spokenResultEntity.last_score_urls.substring(
						0, spokenResultEntity.last_score_urls.length() - 1);
				int count = spokenResultEntity.audio_span_times.split("￥").length;
				spokenResultEntity.last_score /= count;
				spokenResultEntity.star = ScoreUtils.getStar(spokenResultEntity.last_score / 100F,
						ScoreUtils.ScoreLevel.Recite);

				// Request 108 is sent in the background, and onRequestError stays silent for it.
				Request request = RequestFactory.create(108,
						spokenResultEntity, ContentType.Recite, (int) (ScoreUtils.getFactor() * 100));
				sendBackgroundRequest(request, this);
			}
		}

		return entities;
	}

	private void showScoreResult(SparseArray<SpokenResultEntity> entities) {
		chosenLessonIds = new ArrayList<Integer>();
		chosenScores = new ArrayList<Integer>();

		// Only the recited lesson's score is used, even when sentences from other lessons were
		// recorded.
		if (!hasFailedScore) {
			chosenLessonIds.add(reciteText.id);
			chosenScores.add(entities.get(reciteText.id).last_score);

			for (int i = 0; i < entities.size(); i++) {
			}

			final int star = ScoreUtils
					.getStar(chosenScores.get(0) / 100F, ScoreUtils.ScoreLevel.Recite);
			// Dialog work goes through runOnUiThread, so it reaches the main thread whichever
			// thread delivers the evaluation callback.
			runOnUiThread(new ScoreResultRunnable(this, star));
		} else {
			// The failure dialog either resets exam mode or restarts a fresh attempt.
			final ConfirmDialog confirmDialog = new ConfirmDialog(HomeworkBookActivity.this);
			confirmDialog.setMessage("打分失败,请检查您的网络，并重新背诵");
			confirmDialog.setNegativeButton("取消", new CancelRetryListener(this, confirmDialog));
			confirmDialog.setPositiveButton("确定", new ResubmitListener(this, confirmDialog));

			runOnUiThread(new ShowDialogRunnable(this, confirmDialog));
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData, ResponseResult requestResult) {
		if (requestResult.isSuccess()) {
			switch (request.getRequestType()) {
			// Marks the recitation as finished, informs listeners over EventBus, and returns the
			// screen to its non-exam state.
			case 111: {
				if (reciteText != null) {
					reciteText.if_finished = 1;
					EventBus.getDefault().post(
							new HomeworkEvent(
									HomeworkEvent.HomeworkEventType.Homework_recite,
									homeworkId, reciteText));
				}

				showToast("作业已经成功提交！");
				resultDialog.dismiss();
				hideLoadingDialog();
				resetExamState();

				break;
			}
			// Leaves reading mode, marks the text finished and informs listeners.
			case 126: {
				if (readText != null) {
					LogUtil.log("HOMEWORK_PUT_READ_LESSONS", "success");
					hideLoadingDialog();

					readButtonText.setSelected(false);
					switchPageState();

					readText.if_finished = 1;
					EventBus.getDefault().post(
							new HomeworkEvent(
									HomeworkEvent.HomeworkEventType.Homework_read,
									homeworkId, readText));

					readButtonText.setText("朗读\n课文");
					nextText.setVisibility(View.GONE);
				}
			}
				break;
			default:
				break;
			}

		} else {
			// On any failure both the loading dialog and the slow-load tip are closed.
			showToast(requestResult.getMessage());
			hideLoadingDialog();
			dismissSlowLoadTip();
		}
	}

	/**
	 * When no page matches the homework, the activity closes after showing a toast.
	 */
	private void applyBookPages() {
		bookPages = filterPagesByExam(bookPages);
		if (bookPages.size() == 0) {
			showToast("没有找的课文哦！");
			finish();
		}

		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps at most the first page whose id equals examPageId, and only when a homework entity was
	 * passed; without one the list is empty.
	 */
	private ArrayList<BookPageEntity> filterPagesByExam(ArrayList<BookPageEntity> bookPages) {
		ArrayList<BookPageEntity> filterPages = new ArrayList<BookPageEntity>();

		if (reciteText != null) {
			for (int i = 0; i < bookPages.size(); i++) {
				if (bookPages.get(i).id == examPageId) {
					filterPages.add(bookPages.get(i));
					break;
				}
			}
		} else if (readText != null) {
			for (int i = 0; i < bookPages.size(); i++) {
				if (bookPages.get(i).id == examPageId) {
					filterPages.add(bookPages.get(i));
					break;
				}
			}
		}

		return filterPages;
	}

	@Override
	public void onRequestError(Request request, String message, Exception exception) {
		// Type 108 is the per-lesson score upload from buildSpokenResults, whose errors are not
		// shown.
		if (request.getRequestType() != 108) {
			showToast(message);
			hideLoadingDialog();
		}
	}

	@Override
	public void onRequestCancelled(Request request) {
		hideLoadingDialog();
	}

	/**
	 * Confirming reruns loadData; cancelling closes the activity, since there is nothing to show.
	 */
	private void showRetryDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(HomeworkBookActivity.this);
		confirmDialog.setMessage("请求数据失败，是否重试？");
		confirmDialog.setCancelable(false);
		confirmDialog.setPositiveButton("确定", new RetryConfirmListener(this, confirmDialog));
		confirmDialog.setNegativeButton("取消", new RetryCancelListener(this));
		confirmDialog.show();
	}

	/**
	 * Launches a homework session; the entity must be a ReadTextEntity or a ReciteTextEntity to
	 * select a mode.
	 */
	public static void start(Context context, Serializable entity, int homeworkId, boolean isLast,
			int gradeId, int term) {
		Intent intent = new Intent(context, HomeworkBookActivity.class);
		intent.putExtra(EXTRA_ENTITY, entity);
		intent.putExtra(EXTRA_HOMEWORK_ID, homeworkId);
		intent.putExtra(EXTRA_IS_LAST, isLast);
		intent.putExtra(EXTRA_GRADE_ID, gradeId);
		intent.putExtra(EXTRA_TERM, term);
		context.startActivity(intent);
	}

	/**
	 * Launches with no extras, so homeworkId stays -1, no mode is set, and applyBookPages finds no
	 * page and closes.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, HomeworkBookActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Reads progress from DownloadState for currentPageId, so only the page whose download was
	 * started last is tracked.
	 */
	public void onEventMainThread(DownloadEvent downLoadEvent) {
		DownloadState state = DownloadState.get(currentPageId);

		if (state.getState().equals(DownloadEvent.DownloadEventState.LOADING)) {
			LogUtil.log("loading", "loading" + state.getProgress());
			loadingDialog.setProgress(state.getProgress());
		} else if (state.getState().equals(DownloadEvent.DownloadEventState.FAILURE)) {
			dismissDownloadDialog();
			ObjectUtils.showToast(HomeworkBookActivity.this, "下载资源失败，请检查您的网络设置");
		} else if (state.getState().equals(DownloadEvent.DownloadEventState.PAUSE)) {
			// do nothing
		} else if (state.getState().equals(DownloadEvent.DownloadEventState.SUCCESS)) {
			// The state entry is removed once it is used, and the page now on screen is bound.
			DownloadState.remove(currentPageId);
			loadingDialog.setProgress(100);
			dismissDownloadDialog();
			bindPageView(currentPage, pager.getCurrentItem());
		}
	}

	int currentReadRound;// 当前朗读遍数
	int totalReadRounds;// 课文应该朗读的总遍数

	/**
	 * For a total of 3, the rounds go 1 to 2 to 3 as each reading ends, and the end of round 3
	 * changes the label to "完成".
	 */
	public void onEventMainThread(ReadCountEvent event) {
		if (readText.if_finished == 1) {
			nextText.setText("再一遍");
		} else {
			if (currentReadRound < totalReadRounds) {
				nextText.setText("再一遍");

				currentReadRound++;
				ReadProgressStore.save(this, OwnApplication.getUserId() + "_" + homeworkId + "_"
						+ readText.id, currentReadRound);
			} else {
				nextText.setText("完成");
			}
		}
	}

	public void onEventMainThread(BookLoadEvent event) {
		// Events for other grade, term or volume downloads are ignored.
		if (event.gradeId == gradeId && event.term == term && event.volume == volume) {
			if (event.state.equals(BookLoadEvent.BookLoadEventState.LOADING)) {
				updateSlowLoadTip(event.progress);
			} else if (event.state.equals(BookLoadEvent.BookLoadEventState.FAILURE)) {
				dismissSlowLoadTip();
				hideLoadingDialog();
				showRetryDialog();
			} else if (event.state.equals(BookLoadEvent.BookLoadEventState.SUCCESS)) {
				hideLoadingDialog();
				dismissSlowLoadTip();
				this.bookPages = (ArrayList<BookPageEntity>) BookListCache.getInstance().getBooks(
						gradeId, term, volume);
				applyBookPages();
			}
		}
	}

	public void onEventMainThread(PageSelectEvent event) {
		setCurrentPage(event.position);
	}

	/**
	 * Moves to the next page, if there is one, and plays its current sentence; this relies on
	 * pageViews already holding that page.
	 */
	public void onEventMainThread(NextPageEvent event) {
		int index = pager.getCurrentItem();

		if (index + 1 < pagerAdapter.getCount()) {
			pager.setCurrentItem(index + 1);
			pageViews.get(index + 1).playCurrent();
		}
	}

	/**
	 * Static helpers below hold the activity explicitly and act through its fields and methods.
	 */
	static class VolumeListener implements RecorderVisulizer.VolumeProvider {
		private final HomeworkBookActivity activity;

		VolumeListener(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public double getVolume() {
			return activity.recordManager.getVolume();
		}
	}

	static class HomeworkRecordListener implements RecordManager.RecordListener {
		private final HomeworkBookActivity activity;

		HomeworkRecordListener(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRecordFinish() {
			// The duration is filed under the newest entry and read from its task's file, which
			// were added together.
			if (activity.recordedEntities.size() > 0 && activity.evaluationTasks.size() > 0) {
				// 16 kHz 16-bit mono PCM: 32 bytes a millisecond.
				File file = new File(activity.evaluationTasks.lastElement().getAudioPath());
				// For example, 64000 bytes gives 2000 ms.
				activity.recordedEntities.get(activity.recordedEntities.size() - 1).audio_span_time = file.length() / 32;
			}
			activity.micRecorder.reset();
			activity.scheduleNextEvaluation();
			// advanceRecitation returns the next sentence's number, or -1 when the page has no
			// more sentences.
			int idx = activity.currentPage.advanceRecitation();
			if (idx == -1) {
				activity.submitWhenDone = true;
				activity.showLoadingDialog("正在打分...");
				// If nothing is queued or in flight, no evaluation callback will follow, so the
				// result is shown here.
				if (activity.evaluationEngine == null && activity.evaluationTasks.size() == 0) {
					activity.showScoreResult(activity.buildSpokenResults());
				}
			} else {
				activity.currentSentenceIndex = idx;
				activity.guideText.setText("点击开始" + "第" + idx + "句" + "录音");
			}
		}
	}

	static class ScheduleEvaluationTask implements Runnable {
		private final HomeworkBookActivity activity;

		ScheduleEvaluationTask(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Re-checks both conditions, because the state may have changed during the delay; the
			// increment pairs with the head task, which matches the recordCount-th recorded
			// sentence.
			if (activity.evaluationEngine == null && activity.evaluationTasks.size() > 0) {
				activity.recordCount++;
				activity.evaluationEngine = EvaluationEngineFactory.create(activity, activity.evaluationTasks.get(0), activity);
			}
		}
	}

	static class KnownDialogListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;

		KnownDialogListener(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dismissSlowLoadTip();
		}
	}

	static class TimeUpListener implements CountDownDialog.CountDownCallback {
		private final HomeworkBookActivity activity;

		TimeUpListener(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCountDownStart() {
		}

		@Override
		public void onCountDownFinish() {
			// Runs when the countdown ends: starts from sentence 1, enters EXAM mode, since the
			// exam button is still selected, and shows the recording controls.
			activity.currentSentenceIndex = 1;
			activity.switchPageState();
			activity.micRecorder.setVisibility(View.VISIBLE);
			activity.guideText.setVisibility(View.VISIBLE);
			activity.retryText.setVisibility(View.VISIBLE);
		}
	}

	static class ConfirmExitListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;
		private final ConfirmDialog dialog;

		ConfirmExitListener(HomeworkBookActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	static class ScoreResultRunnable implements Runnable {
		private final HomeworkBookActivity activity;
		private final int star;

		ScoreResultRunnable(HomeworkBookActivity activity, int star) {
			this.activity = activity;
			this.star = star;
		}

		@Override
		public void run() {
			if (activity.resultDialog == null) {
				activity.createResultDialog();
			}
			// Integer division drops the remainder, so a stored 8750 shows as "87分".
			activity.examResultText.setText(activity.chosenScores.get(0) / 100 + "分");
			activity.examStars.setRating(star);
			activity.hideLoadingDialog();
			activity.resultDialog.show();
		}
	}

	/**
	 * Cancel leaves exam mode without a score.
	 */
	static class CancelRetryListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;
		private final ConfirmDialog dialog;

		CancelRetryListener(HomeworkBookActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.resetExamState();
		}
	}

	/**
	 * Confirm starts a new attempt, clearing earlier recordings.
	 */
	static class ResubmitListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;
		private final ConfirmDialog dialog;

		ResubmitListener(HomeworkBookActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.restartExam();
		}
	}

	static class ShowDialogRunnable implements Runnable {
		private final HomeworkBookActivity activity;
		private final ConfirmDialog dialog;

		ShowDialogRunnable(HomeworkBookActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			activity.hideLoadingDialog();
			dialog.show();
		}
	}

	static class RetryConfirmListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;
		private final ConfirmDialog dialog;

		RetryConfirmListener(HomeworkBookActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.loadData();
		}
	}

	static class RetryCancelListener implements View.OnClickListener {
		private final HomeworkBookActivity activity;

		RetryCancelListener(HomeworkBookActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}

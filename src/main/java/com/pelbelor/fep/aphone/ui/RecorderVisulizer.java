/*
 * Draws a transparent overlay whose ring and wave grow with a polled volume, on a thread of its
 * own. surfaceCreated resets the levels and starts a loop that, every 50 ms, locks the canvas,
 * clears it and draws the optional background. The loop then moves the shown level a tenth of the
 * way toward the provider's volume, holds it at no less than 20, and draws the progress arc and
 * then the wave. surfaceDestroyed clears running and joins that thread. The setters write plain
 * fields that the loop reads on its next frame, and only running is volatile.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import zhl.common.utils.LogUtil;

public class RecorderVisulizer extends SurfaceView implements
SurfaceHolder.Callback{

	SurfaceHolder holder;
	private Paint paint;
	private boolean showProgress = true;
	private boolean showVisualizer = false;
	private boolean progressClockwise = false;
	private Path path;
	private float phase = 0;
	private int progressColor=Color.RED;
	int progressLineWidth = 10;
	private int visualizerColor = Color.CYAN;
	private int visualizerLineWidth = 2;
	private RectF progressRect = new RectF();
	private float progressFraction;
	float volume;
	float previousVolume=0;
	float progressValue;
	Drawable background;
	private int backgroundResId;
	int intervalTop = 2, intervalBottom = 2, intervalLeft = 2, intervalRight = 2;
	/**
	 * Written by the UI thread in surfaceDestroyed and read by the draw loop on each pass, so it
	 * must be volatile for the loop to see the change.
	 */
	volatile boolean running;

	public RecorderVisulizer(Context context) {
		super(context);
		initView(context);
	}

	public RecorderVisulizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public RecorderVisulizer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// With the surface above the window and a transparent format, pixels cleared each frame
		// show the content beneath the view.
		this.setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);
	}

	Thread thread;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.log("SurfaceHolder", "surfaceCreated");

		// Each new surface starts from a zero level, not from the level left by the last surface.
		this.previousVolume = 0;
		this.volume = 0;
		this.progressValue = 0;


		this.running = true;

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running){
					Canvas canvas = null;
                    try {
                        synchronized (holder) {
                            //获得SurfaceView的画布
                            canvas = holder.lockCanvas();
                            if (canvas != null) {
                                // CLEAR wipes the last frame to full transparency before anything
                                // is drawn over it.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

								if(background!=null){
			    					background.setBounds(0, 0, getWidth(), getHeight());
			    					background.draw(canvas);
			    				}
								if (volumeProvider != null) {
									volume = (float) volumeProvider.getVolume();
									// Eases the shown level 10% of the gap per frame: with
									// previousVolume 0 and volume 50, it becomes 5, then 9.5, then
									// 13.05.
									if (previousVolume != volume) {
										if (previousVolume < volume) {
											previousVolume = previousVolume
													+ Math.abs(volume - previousVolume) * 0.1f;
										} else {
											previousVolume = previousVolume
													- Math.abs(volume - previousVolume) * 0.1f;
										}
									}
								}

                                // Sets a floor so the ring and wave never fall below 20: a level
                                // of 13.05 draws as 20.
                                progressValue = previousVolume > 20 ? previousVolume : 20;

                                drawProgress(canvas);
                                drawVisualizer(canvas);
                            }
                        }
                    } finally {
                        // Posts the frame only when lockCanvas returned a canvas, since there is
                        // nothing to unlock otherwise.
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
					try {
						// Paces the loop at about 20 frames per second.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {
		LogUtil.log("SurfaceHolder", "surfaceChanged");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.log("SurfaceHolder", "surfaceDestroyed");
		// The loop exits after it finishes its current frame. Waiting for it keeps the thread off
		// the destroyed surface and from drawing beside the thread of a recreated one.
		this.running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}





	public void setBackgroudnResource(int resid) {
    	// Reloads only when the id changes, and the field starts at 0, so passing 0 first leaves
    	// no background.
    	if(backgroundResId!=resid){
    		backgroundResId = resid;
    		background = getResources().getDrawable(backgroundResId);
    	}
	}

	protected void drawProgress(Canvas canvas) {
		if (!showProgress) {
			return;
		}
		// Insets the oval by half the stroke, so a 10 px stroke sits wholly inside the view.
		progressRect.left = progressLineWidth / 2;
		progressRect.top = progressLineWidth / 2;
		progressRect.right = getWidth() - progressLineWidth / 2;
		progressRect.bottom = getHeight() - progressLineWidth / 2;
		// Takes the level as a percent: 20 gives 0.2, a 72 degree sweep.
		progressFraction = progressValue / 100f;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressLineWidth);
		paint.setColor(progressColor);
		// Starts at the top; a positive sweep runs clockwise on the canvas and a negative one
		// counterclockwise.
		if (progressClockwise)
			canvas.drawArc(progressRect, -90, 360 * progressFraction, false,
					paint);
		else
			canvas.drawArc(progressRect, -90, -360 * progressFraction, false,
					paint);

	}

	protected void drawVisualizer(Canvas canvas) {
		if (!showVisualizer) {
			return;
		}
		path = new Path();
		path.reset();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(visualizerLineWidth);
		paint.setColor(visualizerColor);
		path.moveTo(0, getHeight() / 2);
		// Sets the peak height from the level: level 20 in a 200 px tall view gives 20 px.
		float mHeight = progressValue / 100 * getHeight() / 2;
		float mInnerWidth = 1f * (getWidth() - progressLineWidth);
		for (int i = 0 + progressLineWidth; i < mInnerWidth; i += 2) {
			// Tapers the wave toward the sides: with an inner width of 200, i = 100 gives 0 (full
			// height) and i = 150 gives 0.0625.
			float mOff = (float) Math.pow(1 / (mInnerWidth / 2)
					* (i - mInnerWidth / 2), 4);
			// The sine spans about 30/π radians across the width, and the phase lowered each frame
			// makes it scroll.
			float y = (float) (mHeight
					* (1 - mOff)
					* Math.sin(i * 30 / (mInnerWidth * Math.PI) + phase) + getHeight() / 2);

			// The first sample starts a new contour at the inner edge of the ring.
			if (i == progressLineWidth)
				path.moveTo(i, y);
			else
				path.lineTo(i, y);
		}
		paint.setAlpha(100);
		paint.setStrokeWidth(visualizerLineWidth);
		// Reuses progressRect, now inset by the full stroke; drawProgress resets it on each frame
		// before it draws.
		progressRect.left = progressLineWidth;
		progressRect.top = progressLineWidth;
		progressRect.right = getWidth() - progressLineWidth;
		progressRect.bottom = getHeight() - progressLineWidth;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Appends the lower half of the oval from 0 to 180 degrees, so the wave and arc enclose an
		// area filled at alpha 100.
		path.arcTo(progressRect, 0, 180);
		canvas.drawPath(path, paint);
		phase -= 0.15f;

	}

	private VolumeProvider volumeProvider;

	/**
	 * getVolume is called on the drawing thread once per frame.
	 */
	public interface VolumeProvider {
		public double getVolume();
	}

	public void setGerVolume(VolumeProvider volumeProvider) {
		this.volumeProvider = volumeProvider;
	}

	public void setProgress(float pro) {
		progressFraction = pro;
		progressValue = pro;
	}

	public void setmProgressColor(int mProgressColor) {
		this.progressColor = mProgressColor;
	}

	public void setmProgressLineWidth(int mProgressLineWidth) {
		this.progressLineWidth = mProgressLineWidth;
	}
	
	public void setmProgressLineWidthSP(int mProgressLineWidth) {
		// Scales by density and truncates: 4 at density 2.75 gives 11.
		this.progressLineWidth = (int) (mProgressLineWidth * getResources().getDisplayMetrics().density);
	}

	public void setmVisulizerColor(int mVisulizerColor) {
		this.visualizerColor = mVisulizerColor;
	}

	public void setmVisulizerLineWidth(int mVisulizerLineWidth) {
		this.visualizerLineWidth = mVisulizerLineWidth;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * When a provider is set, the loop replaces volume on each frame.
	 */
	public void setVolume(int vol) {
		previousVolume = volume;
		volume = vol;
	}

	public void setProgressClockwise(Boolean clockwise) {
		progressClockwise = clockwise;
	}

	public void reset() {
		progressValue = volume = previousVolume = 0;
	}

	public void setIntervalPX(int val) {
		intervalBottom = intervalLeft = intervalRight = intervalTop = val;
	}
	
	public void setIntervals(int l, int t, int r, int b) {
		intervalLeft = l;
		intervalRight = r;
		intervalBottom = b;
		intervalTop = t;
	}
	
	/**
	 * Scales and truncates each side: 3 at density 1.5 gives 4.
	 */
	public void setIntervalsDp(int l, int t, int r, int b) {
		double scale = getResources().getDisplayMetrics().density;
		intervalLeft = (int) (l * scale);
		intervalRight = (int) (r * scale);
		intervalBottom = (int) (b * scale);
		intervalTop = (int) (t * scale);
	}
	
	public void setIntervalDP(int val) {
		float scale = getResources().getDisplayMetrics().density;
		intervalBottom = intervalLeft = intervalRight = intervalTop = (int) (val * scale);
	}

}

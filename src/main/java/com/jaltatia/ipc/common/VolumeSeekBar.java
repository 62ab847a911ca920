/*
 * Draws a horizontal volume track with a bitmap thumb and maps touches to a 0–100 progress.
 * onMeasure insets the track by the padding and the thumb radius so the thumb never leaves the
 * view, onTouchEvent clamps the thumb to the track and reports progress to the listener, and
 * setProgress maps a percentage back to a thumb position. The part left of the thumb is drawn in
 * backgroundColor and the part right of it in progressColor.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.common.util.AppUtils;

import com.jaltatia.tphome.R;

/**
 * 音量进度条
 * 点击某一点，进度条自动移动到该处
 */
public class VolumeSeekBar extends View {

	public interface ProgressListener {
		void onProgressChanged(int progress);

		void onProgressReleased(int progress);
	}

	private final String TAG = VolumeSeekBar.class.getSimpleName();
	private float thumbX;  // 滑块圆点圆心横坐标
	private Bitmap thumbBitmap;
	private Paint trackPaint, thumbPaint;
	private ProgressListener listener;//对外监听
	private int viewHeight;   // view的高度  用于设置滑块的圆心Y轴坐标
	private int trackLength;  // 进度条的长度 具体到进度的长度
	private int thumbRadius;
	private int progressColor; //滑块右侧进度条的颜色
	private int strokeWidth;
	private int backgroundColor;//滑块左侧进度条的颜色
	private final int defaultColor = R.color.white;//默认颜色
	private int trackStart;//进度条第一个节点的位置（偏移）

	public VolumeSeekBar(Context context) {
		this(context, null);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Indexes 0 and 1 follow the attribute order in the VolumeSeekBar styleable array. An
		// attribute left unset keeps the default colour assigned here.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VolumeSeekBar);
		backgroundColor = getResources().getColor(defaultColor);
		progressColor = getResources().getColor(defaultColor);
		// 自定义属性
		for (int i = 0; i < array.length(); i++) {
			int index = array.getIndex(i);
			switch (index) {
				case 0:
					backgroundColor = array.getColor(index, getResources().getColor(defaultColor));
					break;
				case 1:
					progressColor = array.getColor(index, getResources().getColor(defaultColor));
					break;
			}
		}
		array.recycle();

		// 图片
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.device_volume_seekbar_circle);
		// Half the bitmap height serves both for vertical centring and as the horizontal inset of
		// the track.
		thumbRadius = thumbBitmap.getHeight() / 2;

		strokeWidth = AppUtils.dpToPx(6, getContext());
		// Placed at one radius before any measure; with zero left padding this equals trackStart.
		thumbX = thumbRadius;
		// 进度条画笔
		trackPaint = new Paint(Paint.DITHER_FLAG);
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);

		// 滑块画笔
		thumbPaint = new Paint(Paint.DITHER_FLAG);
		thumbPaint.setAntiAlias(true);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		trackPaint.setColor(backgroundColor);
		canvas.drawLine(trackStart, viewHeight / 2, thumbX, viewHeight / 2 , trackPaint);//左
		trackPaint.setAlpha(255);
		trackPaint.setColor(progressColor);
		canvas.drawLine(thumbX, viewHeight / 2, trackStart + trackLength, viewHeight / 2, trackPaint);  // 右
		// Offset by the radius so the bitmap's centre sits at thumbX on the vertical middle of the
		// view.
		canvas.drawBitmap(thumbBitmap, thumbX - thumbRadius, viewHeight / 2 - thumbRadius, thumbPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, viewHeight);
		// E.g. width 300, padding 10 on each side, radius 15: trackLength 250 and trackStart 25,
		// so the track runs from 25 to 275.
		trackLength = measuredWidth - getPaddingLeft() - getPaddingRight() - thumbRadius * 2;
		trackStart = getPaddingLeft() + thumbRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The default handling still runs, but its result is ignored and every event is taken.
		super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				// With the numbers above, a touch at x=150 gives (150−25)·100/250 = 50; x=10
				// clamps to 0 and x=290 to 100.
				if (event.getX() >= trackStart && event.getX() <= trackStart + trackLength) {
					thumbX = event.getX();
					if (listener != null)
						listener.onProgressChanged((int) ((thumbX - trackStart) * 100 / trackLength));
				} else if (event.getX() < trackStart) {
					thumbX = trackStart;
					if (listener != null)
						listener.onProgressChanged(0);
				} else {
					thumbX = trackStart + trackLength;
					if (listener != null)
						listener.onProgressChanged(100);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null)
					listener.onProgressReleased((int) ((thumbX - trackStart) * 100 / trackLength));
				invalidate();
				break;
			default:
				invalidate();
				break;
		}
		return true;
	}

	public void setProgress(int curPosition) {
		// setProgress(50) gives 50/100·250+25 = 150; before the first measure, trackLength and
		// trackStart are still 0, so the thumb goes to 0.
		thumbX = curPosition / 100f * trackLength + trackStart;
		invalidate();
	}

	public void setResponseOnTouch(ProgressListener listener) {
		this.listener = listener;
	}

}

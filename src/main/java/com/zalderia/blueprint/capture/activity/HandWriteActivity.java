/*
 * Signature capture screen: a PaintView records finger strokes as a Path drawn on a white canvas,
 * an optional RatingBar collects a star score, and Done renders the strokes to a bitmap, saves it
 * to a new image file with an optional watermark, and returns its Uri together with the rating.
 * onCreate reads the extras first because initView and the watermark loading depend on maxStars,
 * watermarkMode and watermarkContent. When a watermark is requested, the timestamp is added at
 * once and the location string is fetched on a background thread. saveAndFinish refuses to save
 * until that location text has arrived.
 */
package com.zalderia.blueprint.capture.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.zalderia.blueprint.capture.capture.Capture;
import com.zalderia.blueprint.capture.util.WaterMarkUtil;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.storage.GuidController;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.ExceptionHandler;
import com.zalderia.blueprint.util.LantuFileLocationConfig;
import com.zalderia.blueprint.util.ThreadUtil;
import com.zalderia.blueprint.util.UIUtil;
import com.zalderia.blueprint.util.inter.Consumer;
import com.zalderia.blueprint.util.inter.Producer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手写签名activity
 * 
 */
public class HandWriteActivity extends FragmentActivity {
	public PaintView paintView;
	public int maxStars;
	public RatingBar ratingBar;
	public String watermarkMode; // 水印模式设置  （ No-无水印（默认）；Edge-边缘水印；Full-全屏水印；）
	public String watermarkContent;    // 水印内容 （TimeAddress-时间，地址 ；UserInfo-用户信息 ；All-用户信息+时间+地址）
	/**
	 * Built in steps: the timestamp line first, then the location text appended later by the async
	 * consumer.
	 */
	public StringBuffer watermarkBuffer = new StringBuffer();
	/**
	 * Set only when the async location lookup returns non-empty text; saveAndFinish checks it
	 * before saving.
	 */
	public boolean userInfoLoaded = false;

	public final void loadWatermarkAsync(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
		// The timestamp is taken when the extras are read at startup, not when the signature is
		// saved.
		watermarkBuffer.append(sdf.format(new Date()) + "\n");
		// The producer runs off the main thread; a failure is reported and becomes null, which the
		// consumer ignores, leaving userInfoLoaded false.
		ThreadUtil.runAsync(new Producer<String>() {
			@Override
			public String produce() {
				String waterMarkAddress = null;
				try {
					waterMarkAddress = getWatermarkString();
				} catch (Exception e) {
					ExceptionHandler.getInstance().handle(e);
				}
				return waterMarkAddress;
			}
		}, new Consumer<String>() {
			@Override
			public void accept(String result) {
				if (!TextUtils.isEmpty(result)) {
					userInfoLoaded = true;
					watermarkBuffer.append(result);
				}
			}
		});
	}
	public final void loadUserInfo() {
		// 用户信息水印暂未实现
	}

	/**
	 * Only the exact strings Edge and Full produce a watermark; No and any unknown mode save the
	 * bare signature.
	 */
	public final File createWatermarkedFile(Bitmap sign) {
		switch (watermarkMode) {
			case "No":
				return writeWatermarkedImage(sign, null,null);

			case "Edge":

				return writeWatermarkedImage(sign, watermarkBuffer.toString(), "Edge");
			case "Full":
				return writeWatermarkedImage(sign,  watermarkBuffer.toString(), "Full");
			default:
				return writeWatermarkedImage(sign, null,null);
		}
	}

	/**
	 * Writes to a fresh file named from a new GUID and returns null on failure; the bitmap is
	 * recycled in finally whether or not saving succeeds, so callers must not use it afterwards.
	 */
	public final File writeWatermarkedImage(Bitmap sign, String waterString,String watermarkType) {
		String uuid = GuidController.newGuid();
		File file = LantuFileLocationConfig.newInstance().getImageFile(uuid);
		try {
			new WaterMarkUtil().saveWithWatermark(this, sign, Uri.fromFile(file), waterString,watermarkType);
			return file;
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
			return null;
		} finally {
			if (sign != null)
				sign.recycle();
		}
	}

	public final void initView() {
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// maxStars of 0, the default, hides the bar; otherwise the bar starts full, for example 5
		// of 5 stars when maxStars is 5.
		if (maxStars != 0) {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setNumStars(maxStars);
			ratingBar.setMax(maxStars);
			ratingBar.setRating(maxStars);
		}
		else {
			ratingBar.setVisibility(View.GONE);
		}
		// 实例化自定义的面板View
		paintView = new PaintView(this);
		FrameLayout framelayout = (FrameLayout) findViewById(R.id.tablet_view);
		framelayout.addView(paintView);
		// 获取焦点
		paintView.requestFocus();
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.bp_titlebarview);
		titleBarView.setTitle(R.string.bp_handWrite);
		// 给清空按钮添加事件
		findViewById(R.id.tablet_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						paintView.clearPath();
					}
				});
		// 给完成按钮添加事件
		findViewById(R.id.tablet_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveAndFinish();
					}
				});
	}
	public final String getWatermarkString(){
		try {
			// Any exception, including a failed location lookup, is reported here and yields null,
			// so the caller only sees an empty result.
			return Capture.getLocation(this).toWaterMarkString();
		} catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
			return null;
		}
	}


	public final void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		// 最大星级
		maxStars = bundle.getInt("maxStars", 0);
		// 水印设置
		watermarkMode = bundle.getString("watermarkMode", "No");
		// 水印内容
		watermarkContent = bundle.getString("watermarkContent","TimeAddress");

		// Async loading starts only for a watermark mode other than No.
		if (!watermarkMode.equals("No")){
			applyWatermarkMode();
		}
	}
	public final void applyWatermarkMode() {
		// A content value other than these three cases loads nothing.
		switch (watermarkContent) {
			case "TimeAddress":
				loadWatermarkAsync();
				break;
			case "UserInfo":
				loadUserInfo();
				break;
			case "All":
				loadUserInfo();
				loadWatermarkAsync();
				break;
		}
	}

	public final void saveAndFinish(){
		try {
			// While a watermark is requested, the content is not UserInfo and no location text has
			// arrived, a dialog reporting the location failure is shown and nothing is saved or
			// returned.
			if (!watermarkMode.equals("No") && !"UserInfo".equals(watermarkContent) &&!userInfoLoaded) {
				new AlertDialog.Builder(HandWriteActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(R.string.bp_dialog_title_info)
						.setMessage(R.string.bp_get_location_fail)
						.setPositiveButton(R.string.bp_ok, null).show();
			}else {
				Intent intent = new Intent();
				Bitmap bmp = null;
				// An untouched canvas returns no handWriteUrl, only the star count.
				if (!paintView.isPathEmpty()) {
					bmp = paintView.toBitmap();
					Uri uri = Uri.fromFile(createWatermarkedFile((bmp)));
					intent.putExtra("handWriteUrl", uri.toString());
				}
				intent.putExtra("stars", (int) ratingBar.getRating());
				setResult(RESULT_OK, intent);
				// writeWatermarkedImage has already recycled bmp in its finally block, so the
				// isRecycled check prevents a second recycle.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				System.gc();
				finish();
			}
		} catch (Exception ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_activity_hand_write);
		readIntentExtras();
		initView();
	}

	// 自定义的画布
	public class PaintView extends View {
		public Paint paint; // 画笔
		public Path path; // 路径：存放用户绘制的矢量数据

		// 上一次触碰点的坐标值，这个值用于方法onTouchEvent中
		public float lastX;
		public float lastY;

		// 构造方法，初始化变量
		public PaintView(Context context) {
			super(context);
			// 初始化画笔
			initPaint();
		}

		// 清空面板
		public void clearPath() {
			// 清空路径：清空已经绘制的信息
			path.reset();
			// 更新View
			invalidate();
		}

		/**
		 * Returns the view's drawing cache, so the image has the view's size, with the white
		 * background drawn in onDraw.
		 */
		public Bitmap toBitmap() {
			// 画布缓冲区打开
			buildDrawingCache();
			// 获取画布缓冲区图片并返回
			return getDrawingCache();
		}

		// 初始化画笔
		public final void initPaint() {
			paint = new Paint();
			// 抗锯齿
			paint.setAntiAlias(true);
			// 笔刷粗细
			paint.setStrokeWidth(UIUtil.dpToPx(HandWriteActivity.this, 5f));
			// 画笔样式：描边
			paint.setStyle(Paint.Style.STROKE);
			// 笔刷颜色
			paint.setColor(Color.BLACK);
			// 实例化路径数据
			path = new Path();
		}

		// 是否没有任何触碰信息（路径是否为空）
		public boolean isPathEmpty() {
			return path.isEmpty();
		}

		// 复写onDraw方法，绘制View
		@Override
		public void onDraw(Canvas canvas) {
			// 绘制颜色（背景色）
			canvas.drawColor(Color.WHITE);
			// 绘制：把用户绘制路径信息用给定的画笔进行实际绘制
			canvas.drawPath(path, paint);
		}

		// 复写onTouchEvent方法，处理触屏事件
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// 获取触碰点的x与y坐标
			float x = event.getX();
			float y = event.getY();

			// 获取触屏动作类型
			int action = event.getAction();
			switch (action) {
				// 触屏开始
				case MotionEvent.ACTION_DOWN:
					// 移动路径的起始位置
					lastX = x;
					lastY = y;
					path.moveTo(x, y);
					break;
				// 触屏移动：绘制路径
				case MotionEvent.ACTION_MOVE:
					// 绘制贝塞尔路径
					// 参数1：控制点的x坐标值
					// 参数2：控制点的y坐标值
					// 参数3：终点的x坐标值
					// 参数4：终点的y坐标值
					float cX = x;
					float cY = y;
					// The previous touch point is the control point and the new point is the end
					// point, then both become the new last point for the next move.
					path.quadTo(lastX, lastY, cX, cY);
					lastX = cX;
					lastY = cY;
					break;
			}
			// 更新View：重新绘制View
			invalidate();

			// Returning true for ACTION_DOWN as well is what lets the view receive the MOVE events
			// that follow.
			return true;
		}
	}

}

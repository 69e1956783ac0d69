/*
 * Shared base for full-screen pagers that preview a list of file paths: onCreate inflates the
 * layout, reads the path list, start page and delete flag from the launching Intent, then wires
 * the views. Subclasses supply only the page adapter through initPagerAdapter. resPaths and
 * currentPos are shared state that swipes and deletions update, and the list, possibly shortened,
 * is returned as the result when the user goes back or closes.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalderia.blueprint.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览抽象Activity
 *
 */

public abstract class AbstractPreviewActivity extends FragmentActivity {

	/**
	 * Extra keys; KEY_RES is used both to receive the path list and to hand the edited list back
	 * in the result Intent.
	 */
	public static final String KEY_RES = "res";
	public static final String KEY_CURRENT_POS = "currentPos";
	public static final String KEY_CAN_DELETE = "canDelete";

	/**
	 * Deletion removes entries from this list in place, so the list that sendResult returns
	 * reflects every removal.
	 */
	public ArrayList<String> resPaths;
	public int currentPos;
	public boolean canDelete;

	// 返回按钮
	public LinearLayout backButton;

	// 编号
	public TextView numberText;

	// 删除按钮
	public ImageView deleteButton;

	// 图片预览容器
	public ViewPager viewPager;

	/**
	 * Base adapter that sizes itself from paths and treats each page object as its own View; a
	 * subclass's instantiateItem must add the view to the container and return that same view, or
	 * isViewFromObject and destroyItem stop matching.
	 */
	public abstract class PreviewPagerAdapter extends PagerAdapter {

		public Context context;
		public List<String> paths;

		public PreviewPagerAdapter(Context context, List<String> paths) {
			this.paths = paths;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages instead of an exception.
			return paths == null ? 0 : paths.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0.equals(arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Must run before initView, which reads canDelete and resPaths; missing extras default to
	 * position 0 and no delete button.
	 */
	public final void readIntentExtras() {
		Intent intent = getIntent();
		resPaths = intent.getStringArrayListExtra(KEY_RES);
		currentPos = intent.getIntExtra(KEY_CURRENT_POS, 0);
		canDelete = intent.getBooleanExtra(KEY_CAN_DELETE, false);
	}

	public final void sendResult() {
		Intent result = new Intent();
		result.putStringArrayListExtra(KEY_RES, resPaths);
		// The result code is RESULT_OK even when nothing was deleted.
		setResult(RESULT_OK, result);
	}

	public final void updateCounter(int pos) {
		// pos + 1 is integer addition before the string concatenation, so pos 0 with 3 paths shows
		// 1/3.
		numberText.setText(pos + 1 + "/" + resPaths.size());
	}

	public PreviewPagerAdapter pagerAdapter;

	public final void initView() {
		backButton = (LinearLayout) findViewById(R.id.bp_ll_back);
		numberText = (TextView) findViewById(R.id.bp_tv_num);
		deleteButton = (ImageView) findViewById(R.id.bp_iv_delete);
		viewPager = (ViewPager) findViewById(R.id.bp_vp_pic);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
				finish();
			}
		});

		if (canDelete) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing index 2 of 3 paths leaves 2, so currentPos is clamped to 1 below;
					// emptying the list ends the activity with the empty list as the result.
					resPaths.remove(currentPos);
					//如果删除后图片为空了，直接退出此Activity
					if (resPaths.isEmpty()) {
						sendResult();
						finish();
						return;
					}
					if (currentPos >= resPaths.size()) {//如果删除的为最后一张照片
						currentPos = resPaths.size() - 1;//调整位置
					}
					updateCounter(currentPos);
					//重新设置adapter以刷新页面
					pagerAdapter = initPagerAdapter(resPaths);
					// A fresh adapter is set because the shown adapters keep PagerAdapter's
					// default getItemPosition, so the pager would otherwise keep the pages it
					// already built.
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(currentPos);
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPos = position;
				updateCounter(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Keeps up to three pages on each side of the current one alive, so neighbouring pages are
		// built before they are shown.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = initPagerAdapter(resPaths);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPos);
		// The counter is set explicitly for the starting position as well as on every page change.
		updateCounter(currentPos);
	}

	public abstract PreviewPagerAdapter initPagerAdapter(List<String> paths);

	@Override
	public void onBackPressed() {
		// The result must be set before super finishes the activity, so the caller receives the
		// edited list.
		sendResult();
		super.onBackPressed();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_activity_photo_preview);
		readIntentExtras();
		initView();
	}
}

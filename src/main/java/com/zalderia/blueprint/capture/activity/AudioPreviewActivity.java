/*
 * Audio variant of the preview pager: each page inflates an audio item, passes the page's file to
 * a NoticeVoiceView together with its position, and labels the page with its 1-based number.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderia.blueprint.capture.view.NoticeVoiceView;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.util.FileUtil;

import java.util.List;

/**
 * 音频预览Activity
 *
 */
public class AudioPreviewActivity extends AbstractPreviewActivity {

	@Override
	public PreviewPagerAdapter initPagerAdapter(List<String> paths) {
		return new AudioPreviewPagerAdapter(this, paths);
	}

	public class AudioPreviewPagerAdapter extends PreviewPagerAdapter {
		public AudioPreviewPagerAdapter(Context context, List<String> paths) {
			super(context, paths);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.bp_item_audio, container, false);
			NoticeVoiceView voiceView = (NoticeVoiceView) view
					.findViewById(R.id.bp_voice);
			voiceView.setContext(AudioPreviewActivity.this);
			// playVoice is called while the page is built, which the pager also does for
			// neighbouring pages before they are displayed.
			voiceView.playVoice(position, FileUtil.toPath(paths.get(position)));

			TextView textView = (TextView) view.findViewById(R.id.bp_name);
			textView.setText(Integer.toString(position + 1));
			// The returned view is the key object that the base adapter's isViewFromObject and
			// destroyItem rely on.
			container.addView(view, 0);
			return view;
		}
	}
}

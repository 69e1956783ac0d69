/*
 * Shows a list of voice clips, each with its own player; in editable mode the user adds clips by
 * recording and drops them by long press. The intent extras set the mode, the cap and the starting
 * clips. Recorded clips arrive through the RxBus subscription and go through addVoice, the same
 * path as the starting ones. The urls list and the voiceList rows are kept in step, and sendResult
 * hands urls back when the user confirms.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalderia.blueprint.capture.util.PickResAction;
import com.zalderia.blueprint.capture.util.RecordVoiceHelper;
import com.zalderia.blueprint.capture.view.NoticeVoiceView;
import com.zalderia.blueprint.capture.view.PressButton;
import com.zalderia.blueprint.framework.R;
import com.zalderia.blueprint.uibase.TitleBarView;
import com.zalderia.blueprint.util.FileUtil;
import com.zalderia.blueprint.util.RxBus;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 语音录制/播放: lists the given voice files (extra "urls", file urls) with a player each. When
 * "isEditable", holding the button records a new clip (RecordVoiceHelper posts it as a
 * PickResAction), a long press removes a clip, and the title bar's right button returns the list
 * in "pick_record"; at most "maxCount" clips when it is above 0. Back cancels.
 */
public class RecordVoiceActivity extends FragmentActivity {

	public static final String KEY_URLS = "urls";
	public static final String KEY_EDITABLE = "isEditable";
	public static final String KEY_MAX_COUNT = "maxCount";
	public static final String KEY_PICK_RECORD = "pick_record";

	/**
	 * Holds each shown clip's url in display order; addVoice and the long-press handler change it
	 * together with voiceList, so index i here matches row i there.
	 */
	public ArrayList<String> urls = new ArrayList<String>();
	public boolean editable;
	public int maxCount;
	/**
	 * Grows by one for every added clip and is never reset, so a removed clip's id is not reused
	 * by a later one.
	 */
	public long nextVoiceId;

	public TitleBarView titleBar;
	public LinearLayout voiceList;
	public PressButton pressButton;
	public RecordVoiceHelper recordHelper;
	public Subscription recordSubscription;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_activity_record_voice);
		// Mode and cap are read before any addVoice call, because addVoice checks editable to
		// decide on the long-press handler and updatePressButton reads maxCount.
		editable = getIntent().getBooleanExtra(KEY_EDITABLE, false);
		maxCount = getIntent().getIntExtra(KEY_MAX_COUNT, 0);

		titleBar = (TitleBarView) findViewById(R.id.bp_titlebarview);
		titleBar.setTitle(R.string.bp_record_voice);
		voiceList = (LinearLayout) findViewById(R.id.bp_voice_list);
		pressButton = (PressButton) findViewById(R.id.bp_press_record);

		if (editable) {
			titleBar.setRightText(R.string.bp_ok);
			titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendResult();
					finish();
				}
			});
			recordHelper = new RecordVoiceHelper(this);
			recordHelper.setPressButton(pressButton);
			// Every PickResAction posted on the bus while this subscription lives becomes a new
			// clip; it is subscribed before the given urls are added, and onDestroy ends it.
			recordSubscription = RxBus.getInstance().observe().ofType(PickResAction.class)
					.subscribe(new Action1<PickResAction>() {
						@Override
						public void call(PickResAction action) {
							addVoice(action.getUri().toString());
						}
					});
		} else {
			pressButton.setVisibility(View.GONE);
		}

		String[] given = getIntent().getStringArrayExtra(KEY_URLS);
		if (given != null) {
			for (String url : given) {
				// Empty entries keep their index in the driver's array but are not shown.
				if (!TextUtils.isEmpty(url)) {
					addVoice(url);
				}
			}
		}
		// Runs even when no url was given, so the button matches the cap with an empty list too.
		updatePressButton();
	}

	/**
	 * maxCount is not checked here, so every starting url is shown; updatePressButton disables the
	 * button once the count reaches the cap.
	 */
	public final void addVoice(final String url) {
		urls.add(url);
		final View item = LayoutInflater.from(this).inflate(R.layout.bp_item_audio, voiceList, false);
		NoticeVoiceView voiceView = (NoticeVoiceView) item.findViewById(R.id.bp_voice);
		voiceView.setContext(this);
		// The id is read before the increment, so the first clip gets 0.
		voiceView.playVoice(nextVoiceId++, FileUtil.toPath(url));
		if (editable) {
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// List.remove drops the first equal string; if a url appears twice, one copy
					// goes and the list keeps the same contents either way.
					urls.remove(url);
					voiceList.removeView(item);
					updateNumbers();
					updatePressButton();
					return true;
				}
			});
		}
		voiceList.addView(item);
		updateNumbers();
		updatePressButton();
	}

	/**
	 * Labels are one-based positions, as in the audio preview.
	 */
	public final void updateNumbers() {
		// Every row is relabelled after each add or remove: removing the second of three rows
		// turns the old 3 into 2.
		for (int i = 0; i < voiceList.getChildCount(); i++) {
			TextView name = (TextView) voiceList.getChildAt(i).findViewById(R.id.bp_name);
			name.setText(Integer.toString(i + 1));
		}
	}

	public final void updatePressButton() {
		// A maxCount of 0 or less means no cap; with maxCount 3 the button is enabled for 0, 1 or
		// 2 clips and disabled at 3.
		pressButton.setEnabled(maxCount <= 0 || urls.size() < maxCount);
	}

	public final void sendResult() {
		Intent result = new Intent();
		// An empty list gives an empty array, not null.
		result.putExtra(KEY_PICK_RECORD, urls.toArray(new String[urls.size()]));
		setResult(RESULT_OK, result);
	}

	@Override
	public void onDestroy() {
		// The subscription and the helper exist only in editable mode, hence the null checks;
		// ending the subscription stops bus events from adding rows to a destroyed screen.
		if (recordSubscription != null) {
			recordSubscription.unsubscribe();
		}
		if (recordHelper != null) {
			recordHelper.stopRecorder();
		}
		super.onDestroy();
	}
}

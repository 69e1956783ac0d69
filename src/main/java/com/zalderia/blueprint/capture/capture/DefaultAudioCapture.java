/*
 * Starts the voice recording screen for a result. The existing file paths, the editable flag and
 * the maximum count are passed as the "urls", "isEditable" and "maxCount" extras.
 */
package com.zalderia.blueprint.capture.capture;

import android.app.Activity;
import android.content.Intent;

import com.zalderia.blueprint.capture.activity.RecordVoiceActivity;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureException;
import com.zalderia.blueprint.capture.driver.exception.BpCaptureInvalidParamException;

/**
 * 语音录制组件
 */
public class DefaultAudioCapture {

	/**
	 *  开始语音录制
	 *  
	 *  @param context Context
	 *  @param requestCode returnActivityResult回调对应的requestCode
	 *  @throws BpCaptureException
	 */
	public void startRecordVoice(Activity context, int requestCode,String[] filepaths, boolean isEditable, int maxCount) throws BpCaptureException{
		// A null activity fails at once with an invalid-param exception, before any intent is
		// built.
		if (context == null) {
			throw BpCaptureInvalidParamException.newInstance("context");
		}
		
		Intent intent = new Intent();
		intent.putExtra("urls", filepaths);
		intent.putExtra("isEditable", isEditable);
        intent.putExtra("maxCount", maxCount);
		intent.setClass(context, RecordVoiceActivity.class);
		
		try {
			context.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// Any launch failure is wrapped, so callers only need to handle BpCaptureException.
			throw new BpCaptureException(e);
		}
	}
	
}

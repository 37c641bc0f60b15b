/*
 * Wraps a single TextToSpeech engine for the app. The engine starts asynchronously, and onInit
 * later selects Italian and sets ttsAvailable only if that language has its data installed and is
 * supported.
 */
package com.belsaro.mdc.android.app;

import android.speech.tts.TextToSpeech;

import com.belsaro.android.lib.log.Log;

import java.util.Locale;

public class AppTtsProcess implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private static AppTtsProcess me = null;

	private TextToSpeech mTts = null;

	private boolean ttsAvailable = false;
	
	private AppTtsProcess() throws Exception {
		_init(true);
	}

	private void _init(boolean isNewInstance) {
		mTts = new TextToSpeech(App.getInstance(), this);
		mTts.setOnUtteranceCompletedListener(this);
		Log.println("AutoSyncProcess - " + (isNewInstance ? "Created" : "Initialized") + " succesfuly.");
	}

	/**
	 * If construction throws, the error is logged and null is returned; me stays null, so the next
	 * call tries again.
	 */
	public static AppTtsProcess getInstance() {
		if (me == null) {
			try {
				me = new AppTtsProcess();
			}
			catch (Exception E) {
				Log.println("AutoSyncProcess - getInstance() failed.");
				Log.printException(me, E);
			}
		}
		return me;
	}
	
	public void speak(String msg) {
		// QUEUE_FLUSH drops any utterance still playing or queued, so only the latest message is
		// spoken.
		mTts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
	}
	public void shutdown() {
		try {
			mTts.shutdown();
		}
		catch (Exception E) {}
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.ITALIAN);
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.println("SpeakProcess Language is not available.");
			}
			else {
				ttsAvailable = true;
				Log.println("SpeakProcess init succesfull.");
			}
		}
		else {
			Log.println("SpeakProcess init error.");
		}
	}
	@Override
	public void onUtteranceCompleted(String utteranceId) {
	}
}

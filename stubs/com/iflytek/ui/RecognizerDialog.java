// Stand-in for the iFlytek speech SDK's recognition dialog: show() opens it and runs one session
// (com.iflytek.msc.a.a through the app's b); it closes when the session ends.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.msc.a.a;
import com.iflytek.speech.SpeechConfig;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说话");
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new a(listener, new Runnable() {
			public void run() {
				dismiss();
			}
		}).start();
	}
}

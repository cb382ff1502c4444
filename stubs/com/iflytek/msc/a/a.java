// Stand-in for the iFlytek speech SDK: one recognition session, run by the app's b.
// Microphone and recogniser are a device and a server that are not rebuilt: what is "heard" is
// the setting speech.heard (a system property); an empty one is a "nothing heard" error.
// The results go to the listener on the main thread: onResults, then onEnd.
package com.iflytek.msc.a;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.IOException;
import java.util.ArrayList;

public class a {
	public enum a_2 {
		idle, recording, exiting, exited
	}

	volatile a_2 e_2 = a_2.idle;
	volatile boolean d = false;
	SpeechError h = null;
	private RecognizerDialogListener listener;
	private Runnable onFinish;
	private String heard = null;
	private static int sessions = 0;
	private final int id;

	public a(RecognizerDialogListener listener, Runnable onFinish) {
		this.listener = listener;
		this.onFinish = onFinish;
		synchronized (a.class) {
			id = ++sessions;
		}
	}

	/** Runs this session on its own thread through b. */
	public void start() {
		new Thread(new b(this)).start();
	}

	void h() throws IOException {
		e_2 = a_2.recording;
	}

	void f() throws IOException, SpeechError, InterruptedException {
		heard = System.getProperty("speech.heard", "");
		e_2 = a_2.exiting;
		if (heard.trim().equals("")) {
			throw new SpeechError(10118, 0);
		}
	}

	void g() {
		e_2 = a_2.exited;
		final SpeechError error = h;
		final String text = heard;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					if (error == null) {
						ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
						results.add(new RecognizerResult(text));
						listener.onResults(results, true);
					}
					listener.onEnd(error);
				}
				if (onFinish != null) {
					onFinish.run();
				}
			}
		});
	}

	String i() {
		return "session " + id;
	}
}

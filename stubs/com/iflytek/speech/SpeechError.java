// Stand-in for the iFlytek speech SDK: a recognition error.
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(int errorCode, int detail) {
		super("speech error " + errorCode + " (" + detail + ")");
	}

	public SpeechError(Throwable cause) {
		super(cause);
	}
}

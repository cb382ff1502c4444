// Stand-in for the iFlytek speech SDK: a recognition error.
package com.iflytek.speech;

public class SpeechError extends Exception {
	private int errorCode;

	public SpeechError(int errorCode, int detail) {
		super("speech error " + errorCode + " (" + detail + ")");
		this.errorCode = errorCode;
	}

	public SpeechError(Throwable cause) {
		super(cause);
		this.errorCode = -1;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

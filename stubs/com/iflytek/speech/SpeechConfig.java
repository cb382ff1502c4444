// Stand-in for the iFlytek speech SDK: recording settings.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate16k
	}
}

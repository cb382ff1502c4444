package com.iflytek.msc.a;

import com.iflytek.speech.SpeechError;

import java.io.IOException;

final class b implements Runnable 
{
    final a a_3;

	b(a session)
	{
		a_3 = session;
	}
	
	@Override
	public void run() {
		try {
			a_3.h();	
			while (a_3.e_2 != a.a_2.exiting && !a_3.d && a_3.e_2 != a.a_2.exited) {
					a_3.f();
			}
		} catch (IOException e) {
			e.printStackTrace();
			a_3.h = new SpeechError(14, 30000);
		} catch (SpeechError e) {
			e.printStackTrace();
			a_3.h = e;
		} catch (InterruptedException e) {
			e.printStackTrace();
			a_3.h = new SpeechError(e);
		} catch(Exception e) {
			e.printStackTrace();
			a_3.h = new SpeechError(e);
		} finally {
			if (a_3.h != null) {
				com.iflytek.msc.f.e.a(a_3.i()
						+ " occur Error = "
						+ a_3.h.toString());
			}
			a_3.g();
		}
	}
}

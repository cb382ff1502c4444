/*
 * Runnable that drives session: it calls h() once, then f() until e_2 is exiting or exited or d is
 * set. Any failure is stored in session.h as a SpeechError and logged, and g() always runs last.
 */
package com.iflytek.msc.a;

import com.iflytek.speech.SpeechError;

import java.io.IOException;

final class b implements Runnable 
{
    final a session;

	b(a session)
	{
		this.session = session;
	}
	
	@Override
	public void run() {
		try {
			session.h();	
			while (session.e_2 != a.a_2.exiting && !session.d && session.e_2 != a.a_2.exited) {
					session.f();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException is replaced by SpeechError(14, 30000) rather than wrapped.
			session.h = new SpeechError(14, 30000);
		} catch (SpeechError e) {
			e.printStackTrace();
			session.h = e;
		} catch (InterruptedException e) {
			e.printStackTrace();
			session.h = new SpeechError(e);
		} catch(Exception e) {
			e.printStackTrace();
			session.h = new SpeechError(e);
		} finally {
			if (session.h != null) {
				com.iflytek.msc.f.e.a(session.i()
						+ " occur Error = "
						+ session.h.toString());
			}
			session.g();
		}
	}
}

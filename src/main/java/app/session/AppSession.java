/*
 * Keeps one process-wide session object, built lazily by a nested holder class on the first
 * getInstance call, and exposes its token, version and active flag read-only.
 */
package app.session;

import android.text.TextUtils;

public class AppSession {

	private String token;
	private int version = -1;
	private boolean active;

	private AppSession(){}

	private static class Holder{
		private static final AppSession INSTANCE = new AppSession();
	}

	public static AppSession getInstance(){
		return AppSession.Holder.INSTANCE;
	}

	public int getVersion() {
		return version;
	}

	public String getToken() {
		return token;
	}

	public boolean isActive() {
		return active;
	}

	public boolean hasToken(){
		return !TextUtils.isEmpty(getToken());
	}
}

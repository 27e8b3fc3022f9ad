// Stand-in for the WSAd (gartetec) SDK's SessionManager, written for this project; no ads are served.
// No preload succeeds, so no session is ever made and the loaded callback is not kept
// (it could never fire).
package com.gartetec.ads.internal;

public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public AdSession getSession(int ownerId) {
        return null;
    }

    public void removeSession(int ownerId) {
    }

    public void setLoadedCallback(LoadedCallback loadedCallback) {
    }
}

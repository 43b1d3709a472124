// Stand-in for the Umeng share SDK's UMSocialService (a share service): nothing is shared; each
// openShare call is recorded with the platforms offered at that moment.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final String descriptor;
    private final SocializeConfig config = new SocializeConfig();
    private final List<List<SHARE_MEDIA>> openedShares = new ArrayList<List<SHARE_MEDIA>>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        openedShares.add(new ArrayList<SHARE_MEDIA>(config.getPlatforms()));
        Log.i("UMSocialService", descriptor + " openShare " + config.getPlatforms());
    }

    /** Test hook: one entry per openShare call, the platforms offered then. */
    public List<List<SHARE_MEDIA>> getOpenedShares() {
        return openedShares;
    }
}

// Stand-in for the Umeng share SDK's SocializeConfig (a share service): keeps the platforms the
// share panel is to offer.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    /** Test hook: the platforms last set. */
    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }
}

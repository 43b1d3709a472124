// Part of the stand-in for the app's backend server (see BackendServer): ads.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ads ("ads": id, type, sort, url = the picture, jumpType, jumpPageTag, jumpData1, title,
 * content). Types as the screens ask them: 1, 2 home; 3, 4 exchange-buy; 5, 6 cloud purchase;
 * 7 shop centre. jumpType as CommUtil.handleAdViewClick reads it: "0" a web page of the ad (its
 * content), "1" a screen of the app (jumpPageTag, jumpData1 = the id it opens), "2" a site.
 * <ul>
 * <li>getAdsBanners.html (type): the type's ads as AdObject (id, url, jumpType, jumpPageTag,
 * jumpData1), by sort.</li>
 * <li>getAdsDetail.html (id): the page of a web ad (jumpType "0"): its content, the HTML text
 * itself as the body.</li>
 * </ul>
 */
public class AdEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getAdsBanners", this::getAdsBanners);
        routes.on("getAdsDetail", this::getAdsDetail);
    }

    private Object getAdsBanners(Req q) {
        String type = q.required("type", "缺少广告类型");
        List<JsonObject> ads = new ArrayList<JsonObject>(store.where("ads", "type", type));
        Collections.sort(ads, BY_SORT);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : ads) {
            out.add(Json.pick(a, "id", "url", "jumpType", "jumpPageTag", "jumpData1"));
        }
        return out;
    }

    private Object getAdsDetail(Req q) {
        String id = q.required("id", "缺少广告");
        JsonObject ad = store.find("ads", "id", id);
        if (ad == null) {
            throw new Refusal("没有这个广告：" + id);
        }
        if (Json.str(ad, "content") == null) {
            throw new Refusal("这个广告没有详情页");
        }
        return Json.str(ad, "content");
    }
}

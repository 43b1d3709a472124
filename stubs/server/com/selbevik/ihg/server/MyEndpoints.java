// Part of the stand-in for the app's backend server (see BackendServer): the "my" centre.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

/**
 * The signed-in user's own data ("users": coinBalance, cashBalance, headerImgUrl, name, ...).
 * <ul>
 * <li>getMyProfile.html (userId; signed in): UserProfile: coinBalance, cashBalance,
 * lingQianTotalNumber (the user's free-order queue entries), unpaidDealNumber (the user's
 * "orders" with status "1", 待支付), unusedCouponNumber (the user's "coupons" not used).</li>
 * <li>getHeaderImage.html (userId; signed in): {headerImgUrl} ("" when the user has none).</li>
 * </ul>
 */
public class MyEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getMyProfile", this::getMyProfile);
        routes.on("getHeaderImage", this::getHeaderImage);
    }

    private Object getMyProfile(Req q) {
        JsonObject user = q.user();
        String id = Json.str(user, "id");
        int unpaid = 0;
        for (JsonObject o : store.where("orders", "userId", id)) {
            if (Json.is(o, "status", "1")) {
                unpaid++;
            }
        }
        int coupons = 0;
        for (JsonObject c : store.where("coupons", "userId", id)) {
            if (!Json.is(c, "used", "true")) {
                coupons++;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("lingQianTotalNumber", store.where("lingQianQueue", "userId", id).size());
        body.addProperty("unpaidDealNumber", unpaid);
        body.addProperty("coinBalance", Json.num(user, "coinBalance"));
        body.addProperty("unusedCouponNumber", coupons);
        body.addProperty("cashBalance", Json.dec(user, "cashBalance").doubleValue());
        return body;
    }

    private Object getHeaderImage(Req q) {
        JsonObject user = q.user();
        JsonObject body = new JsonObject();
        String url = Json.str(user, "headerImgUrl");
        body.addProperty("headerImgUrl", url == null ? "" : url);
        return body;
    }
}

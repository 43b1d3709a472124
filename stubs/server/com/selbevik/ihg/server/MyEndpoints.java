// Part of the stand-in for the app's backend server (see BackendServer): the "my" centre.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own data ("users": coinBalance, cashBalance, headerImgUrl, name, ...).
 * <ul>
 * <li>getMyProfile.html (userId; signed in): UserProfile: coinBalance, cashBalance,
 * lingQianTotalNumber (the user's free-order queue entries), unpaidDealNumber (the user's
 * "deals" with status "1", 待支付), unusedCouponNumber (the user's "coupons" not used).</li>
 * <li>getHeaderImage.html (userId; signed in): {headerImgUrl} ("" when the user has none).</li>
 * <li>submitHeaderImage.html (ServiceHelper.upload, multipart: text part userId, file part
 * headImage; the upload sends no device code, so the user is the one userId names): stores the
 * picture as a served file, sets the user's headerImgUrl to it and answers {headerImgUrl}; the
 * upload reads "result":"0" at the top level of the answer, so that goes beside head.</li>
 * <li>submitUserName.html (userId, userName; signed in): the user's name.</li>
 * <li>getMyAddress.html, saveAddress.html, deleteAddress.html (signed in, no userId sent): the
 * user's delivery addresses, table "addresses" (addressId, userId, receiver, mobile, address,
 * defAddr "1"/"0", zip; entity.AddressObject without userId). saveAddress adds one, or changes
 * the user's own one named by addressId; receiver, mobile and address must be given; a new
 * default address (defAddr "1") makes the user's other ones not default.</li>
 * </ul>
 */
public class MyEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getMyProfile", this::getMyProfile);
        routes.on("getHeaderImage", this::getHeaderImage);
        routes.on("submitHeaderImage", this::submitHeaderImage);
        routes.on("submitUserName", this::submitUserName);
        routes.on("getMyAddress", this::getMyAddress);
        routes.on("saveAddress", this::saveAddress);
        routes.on("deleteAddress", this::deleteAddress);
    }

    /** The fields of an "addresses" record that go out (entity.AddressObject). */
    private static final String[] ADDRESS = { "addressId", "receiver", "mobile", "address", "defAddr", "zip" };

    private int uploads;

    private Object getMyProfile(Req q) {
        JsonObject user = q.user();
        String id = Json.str(user, "id");
        int unpaid = 0;
        for (JsonObject o : store.where("deals", "userId", id)) {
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

    private Object submitHeaderImage(Req q) {
        JsonObject user = store.userById(q.required("userId", "缺少用户 id"));
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        byte[] image = q.files.get("headImage");
        if (image == null || image.length == 0) {
            throw new Refusal("缺少头像图片");
        }
        String name = "head" + Json.str(user, "id") + "_" + (++uploads) + ".jpg";
        store.files.put(name, image);
        user.addProperty("headerImgUrl", store.url("files/" + name));
        JsonObject body = new JsonObject();
        body.addProperty("headerImgUrl", Json.str(user, "headerImgUrl"));
        return Reply.body(body).top("result", "0");
    }

    private Object submitUserName(Req q) {
        JsonObject user = q.user();
        user.addProperty("name", q.required("userName", "请输入用户姓名"));
        return null;
    }

    private Object getMyAddress(Req q) {
        JsonObject user = q.user();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : store.where("addresses", "userId", Json.str(user, "id"))) {
            out.add(Json.pick(a, ADDRESS));
        }
        return Json.array(out);
    }

    private Object saveAddress(Req q) {
        JsonObject user = q.user();
        String userId = Json.str(user, "id");
        String receiver = q.required("receiver", "请输入收件人姓名");
        String mobile = q.required("mobile", "请输入联系电话");
        String address = q.required("address", "请输入地址");
        JsonObject record;
        if (q.param("addressId") != null) {
            record = ownAddress(q, userId);
        } else {
            record = new JsonObject();
            record.addProperty("addressId", store.nextId("addresses", "addressId"));
            record.addProperty("userId", userId);
            store.table("addresses").add(record);
        }
        String defAddr = "1".equals(q.param("defAddr")) ? "1" : "0";
        if ("1".equals(defAddr)) {
            for (JsonObject other : store.where("addresses", "userId", userId)) {
                other.addProperty("defAddr", "0");
            }
        }
        record.addProperty("receiver", receiver);
        record.addProperty("mobile", mobile);
        record.addProperty("address", address);
        record.addProperty("defAddr", defAddr);
        String zip = q.param("zip");
        record.addProperty("zip", zip == null ? "" : zip);
        return Json.pick(record, ADDRESS);
    }

    private Object deleteAddress(Req q) {
        JsonObject user = q.user();
        store.table("addresses").remove(ownAddress(q, Json.str(user, "id")));
        return null;
    }

    /** The user's address named by addressId; refused when it names none of the user's. */
    private JsonObject ownAddress(Req q, String userId) {
        String id = q.required("addressId", "缺少地址 id");
        for (JsonObject a : store.where("addresses", "userId", userId)) {
            if (Json.is(a, "addressId", id)) {
                return a;
            }
        }
        throw new Refusal("地址不存在");
    }
}

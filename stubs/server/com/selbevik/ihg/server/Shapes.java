// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

/**
 * Records in the shape of the app entities that several areas answer with (Gson field names of
 * com.selbevik.ihg.entity.*). Seed records may hold more (e.g. a shop's cityCode, district,
 * businessType, shopCenterId); only these fields go out.
 */
public final class Shapes {
    private Shapes() {
    }

    /** entity.Shop (note: divided is read by getShareRate, description by getHtmlDescription). */
    public static final String[] SHOP = { "id", "businessName", "fullTxt", "shopdescription", "description",
            "distance", "businessAddress", "phone", "divided", "thumbnailUrl", "rank", "rankPeopleNumber",
            "latitude", "longitude", "salesTxt", "lastComment", "latestPromotion" };

    /** entity.ShopItemListObject, without its shop. */
    public static final String[] SHOP_ITEM = { "itemId", "itemName", "thumbnailUrl", "summary", "payType",
            "newPrice", "oldPrice", "saledNumber", "goodsType", "discount", "itemType" };

    /** A shop record as entity.Shop. */
    public static JsonObject shop(JsonObject shop) {
        return Json.pick(shop, SHOP);
    }

    /** A "goods" record as entity.ShopItemListObject, with the shop it belongs to. */
    public static JsonObject shopItem(Store store, JsonObject goods) {
        JsonObject item = Json.pick(goods, SHOP_ITEM);
        JsonObject shop = store.find("shops", "id", Json.str(goods, "shopId"));
        if (shop != null) {
            item.add("shop", shop(shop));
        }
        return item;
    }

    /** The name a user is shown by to others: the user's name, else the mobile with its middle hidden. */
    public static String userName(JsonObject user) {
        if (user == null) {
            return "";
        }
        String name = Json.str(user, "name");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        String mobile = Json.str(user, "mobile");
        return mobile != null && mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }
}

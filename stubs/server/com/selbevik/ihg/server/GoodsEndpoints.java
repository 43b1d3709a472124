// Part of the stand-in for the app's backend server (see BackendServer): goods.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Goods categories ("goodsTypes": id, name, sort) and goods ("goods": the
 * entity.ShopItemListObject fields plus shopId and category). payType "1" is paid in gold coins
 * (newPrice = the coin price, oldPrice = the money it is worth), "2" in money (newPrice, oldPrice
 * in yuan); goodsType "1" is a shop's direct payment (APP买单, with its discount), "2" goods.
 * <ul>
 * <li>getGoodsTypeList.html: GoodCategoryObject (id, name, sort), by sort.</li>
 * <li>getDefaultShopProducts.html (payType, goodsType, category, page as pageNo or currentSize,
 * pageSize): the matching goods as ShopItemListObject with their shop.</li>
 * <li>getShopDetail.html (shopId, latitude, longitude, payType): the shop as entity.Shop with
 * its distance from the caller and its goods of that payType (items: ShopItemListObject, the
 * direct payment among them).</li>
 * <li>getGoodsDetail.html (goodsId): ShopItemDetailObject with the shop; discount is the share
 * of the price paid, in percent ("95" = 95折; "100" for goods without one); expressPrice (yuan)
 * and expressType as the goods has them (0 and 运费 otherwise); rank is the average score of the
 * goods' comments, or the shop's rank while it has none.</li>
 * <li>getOrderComment.html (shopId, or itmeId = a goods id, pageNo, pageSize): its comments,
 * newest first, as OrderCommentResponse {hasNext, data: [{ctime, contents, fraction}]}.</li>
 * </ul>
 * Comments ("comments": id, userId, orderId, goodsId, shopId, contents, fraction = the score,
 * ctime) name their goods and shop, or only their order ("deals", see OrderEndpoints), whose
 * goods and shop they are.
 */
public class GoodsEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getGoodsTypeList", this::getGoodsTypeList);
        routes.on("getDefaultShopProducts", this::getDefaultShopProducts);
        routes.on("getShopDetail", this::getShopDetail);
        routes.on("getGoodsDetail", this::getGoodsDetail);
        routes.on("getOrderComment", this::getOrderComment);
    }

    private Object getGoodsTypeList(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("goodsTypes")) {
            out.add(Json.pick(t, "id", "name", "sort"));
        }
        Collections.sort(out, BY_SORT);
        return out;
    }

    private Object getDefaultShopProducts(Req q) {
        String payType = q.param("payType");
        String goodsType = q.param("goodsType");
        String category = q.param("category");
        if (category != null && store.find("goodsTypes", "id", category) == null) {
            throw new Refusal("没有这个商品分类：" + category);
        }
        List<JsonObject> goods = new ArrayList<JsonObject>();
        for (JsonObject g : store.table("goods")) {
            if ((payType == null || Json.is(g, "payType", payType))
                    && (goodsType == null || Json.is(g, "goodsType", goodsType))
                    && (category == null || Json.is(g, "category", category))) {
                goods.add(g);
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject g : page(goods, q, 20)) {
            out.add(Shapes.shopItem(store, g));
        }
        return out;
    }

    private Object getShopDetail(Req q) {
        String shopId = q.required("shopId", "缺少商家");
        JsonObject s = store.find("shops", "id", shopId);
        if (s == null) {
            throw new Refusal("没有这个商家：" + shopId);
        }
        String payType = q.param("payType");
        JsonObject shop = Shapes.shop(s);
        shop.addProperty("distance", String.valueOf(distance(location(q), s)));
        JsonArray items = new JsonArray();
        for (JsonObject g : store.where("goods", "shopId", shopId)) {
            if (payType == null || Json.is(g, "payType", payType)) {
                items.add(Json.pick(g, Shapes.SHOP_ITEM));
            }
        }
        shop.add("items", items);
        return shop;
    }

    private Object getGoodsDetail(Req q) {
        JsonObject g = goods(store, q.required("goodsId", "缺少商品"));
        JsonObject item = Json.pick(g, Shapes.SHOP_ITEM);
        item.add("thumbnailUrls", g.get("thumbnailUrls") == null ? new JsonArray() : g.get("thumbnailUrls").deepCopy());
        item.addProperty("detail", Json.str(g, "detail") == null ? "" : Json.str(g, "detail"));
        item.addProperty("shopId", Json.str(g, "shopId"));
        item.addProperty("currentPrice", Json.str(g, "newPrice"));
        item.addProperty("discount", discount(g).toPlainString());
        item.addProperty("expressPrice", Json.dec(g, "expressPrice"));
        item.addProperty("expressType", Json.str(g, "expressType") == null ? "运费" : Json.str(g, "expressType"));
        JsonObject shop = store.find("shops", "id", Json.str(g, "shopId"));
        List<JsonObject> comments = comments("goodsId", Json.str(g, "itemId"));
        if (!comments.isEmpty()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject c : comments) {
                sum = sum.add(Json.dec(c, "fraction"));
            }
            item.addProperty("rank", sum.divide(new BigDecimal(comments.size()), 1, RoundingMode.HALF_UP));
            item.addProperty("lastComment", Json.str(comments.get(0), "contents"));
        } else if (shop != null) {
            item.addProperty("rank", Json.dec(shop, "rank"));
        }
        if (shop != null) {
            item.add("shop", Shapes.shop(shop));
        }
        return item;
    }

    private Object getOrderComment(Req q) {
        String shopId = q.param("shopId");
        String goodsId = q.param("itmeId");
        if (shopId == null && goodsId == null) {
            throw new Refusal("缺少商家或商品");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : shopId != null ? comments("shopId", shopId) : comments("goodsId", goodsId)) {
            out.add(Json.pick(c, "ctime", "contents", "fraction"));
        }
        return pageBody(out, q, 20);
    }

    /** A "goods" record by its itemId; refused when there is none. */
    static JsonObject goods(Store store, String goodsId) {
        JsonObject g = store.find("goods", "itemId", goodsId);
        if (g == null) {
            throw new Refusal("没有这个商品：" + goodsId);
        }
        return g;
    }

    /** The share of the price paid, in percent (100 when the goods has no discount). */
    static BigDecimal discount(JsonObject goods) {
        return Json.str(goods, "discount") == null ? new BigDecimal("100") : Json.dec(goods, "discount");
    }

    /** The comments whose goods (goodsId) or shop (shopId) is the given one, newest first. */
    private List<JsonObject> comments(String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : store.table("comments")) {
            String of = Json.str(c, field);
            if (of == null && Json.str(c, "orderId") != null) {
                JsonObject deal = store.find("deals", "id", Json.str(c, "orderId"));
                of = deal == null ? null : Json.str(deal, field);
            }
            if (value.equals(of)) {
                out.add(c);
            }
        }
        Collections.sort(out, byLatest("ctime"));
        return out;
    }
}

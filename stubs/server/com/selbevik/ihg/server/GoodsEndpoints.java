// Part of the stand-in for the app's backend server (see BackendServer): goods.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * </ul>
 */
public class GoodsEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getGoodsTypeList", this::getGoodsTypeList);
        routes.on("getDefaultShopProducts", this::getDefaultShopProducts);
    }

    private Object getGoodsTypeList(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("goodsTypes")) {
            out.add(Json.pick(t, "id", "name", "sort"));
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Json.dec(a, "sort").compareTo(Json.dec(b, "sort"));
            }
        });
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
}

// Part of the stand-in for the app's backend server (see BackendServer): shop centres.
package com.selbevik.ihg.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shop centres ("shopCenters": the entity.ShopCenter fields; city and district hold codes, area
 * the code of the area it lies in, which its draw items carry as areaCode; mallType is its
 * centre category). Each answer computes a centre's distance from the caller, totalShop (the
 * shops whose shopCenterId is the centre) and category (the business types of those shops,
 * as BusinessType name/code).
 * <ul>
 * <li>getTop3ShopCenters.html (latitude, longitude, city): the city's three centres with the
 * most shops (nearer first on a tie).</li>
 * <li>getShopCenters.html (latitude, longitude, city, district, area, categoryId = mallType,
 * pageNo, pageSize): the matching centres nearest first, as a page {hasNext, data}.</li>
 * <li>getShopCenterCategorys.html: the centre categories ("shopCenterCategories": code "1".."n",
 * name) as one object, code to name.</li>
 * <li>getShopCenterDetail.html (id, latitude, longitude): the centre as entity.ShopCenter.</li>
 * <li>getShopListByShopCenterId.html (shopCenterId, category = a business type code, pageNo,
 * pageSize): the centre's shops (every centre's when no id is sent) of that type, as a page
 * {hasNext, data: [Shop]}.</li>
 * </ul>
 */
public class ShopCenterEndpoints extends Endpoints {
    /** entity.ShopCenter (thumbnailurl and totalShop are the field names behind getThumbnailUrl/getTotalShops). */
    static final String[] SHOP_CENTER = { "thumbnailurl", "totalShop", "distance", "province", "city", "district",
            "area", "address", "id", "mallName", "mallType", "unitePay", "latitude", "longitude", "mallTitle",
            "description", "description2", "detail", "activity", "businessBrand", "businessMap", "number",
            "category" };

    @Override
    protected void register(Routes routes) {
        routes.on("getTop3ShopCenters", this::getTop3ShopCenters);
        routes.on("getShopCenters", this::getShopCenters);
        routes.on("getShopCenterCategorys", this::getShopCenterCategorys);
        routes.on("getShopCenterDetail", this::getShopCenterDetail);
        routes.on("getShopListByShopCenterId", this::getShopListByShopCenterId);
    }

    private Object getTop3ShopCenters(Req q) {
        List<JsonObject> centers = centers(q, location(q));
        Collections.sort(centers, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byShops = Integer.compare(Json.num(b, "totalShop"), Json.num(a, "totalShop"));
                return byShops != 0 ? byShops : BY_DISTANCE.compare(a, b);
            }
        });
        return centers.subList(0, Math.min(3, centers.size()));
    }

    private Object getShopCenters(Req q) {
        List<JsonObject> centers = centers(q, location(q));
        Collections.sort(centers, BY_DISTANCE);
        return pageBody(centers, q, 20);
    }

    private Object getShopCenterCategorys(Req q) {
        JsonObject out = new JsonObject();
        for (JsonObject c : store.table("shopCenterCategories")) {
            out.addProperty(Json.str(c, "code"), Json.str(c, "name"));
        }
        return out;
    }

    private Object getShopCenterDetail(Req q) {
        return center(shopCenter(q.required("id", "缺少购物中心编号")), location(q));
    }

    private Object getShopListByShopCenterId(Req q) {
        String shopCenterId = q.param("shopCenterId");
        String category = q.param("category");
        if (shopCenterId != null) {
            shopCenter(shopCenterId);
        }
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject s : store.table("shops")) {
            if ((shopCenterId == null || Json.is(s, "shopCenterId", shopCenterId))
                    && (category == null || Json.is(s, "businessType", category))) {
                shops.add(Shapes.shop(s));
            }
        }
        return pageBody(shops, q, 20);
    }

    /** The centre record with this id; refused when there is none. */
    private JsonObject shopCenter(String id) {
        JsonObject c = store.find("shopCenters", "id", id);
        if (c == null) {
            throw new Refusal("没有这个购物中心：" + id);
        }
        return c;
    }

    /** The centres matching the request's city, district, area and categoryId, as entity.ShopCenter. */
    private List<JsonObject> centers(Req q, double[] here) {
        String city = q.param("city");
        String district = q.param("district");
        String area = q.param("area");
        String categoryId = q.param("categoryId");
        if (city != null && store.find("cities", "cityCode", city) == null) {
            throw new Refusal("没有这个城市：" + city);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : store.table("shopCenters")) {
            if ((city == null || Json.is(c, "city", city)) && (district == null || Json.is(c, "district", district))
                    && (area == null || Json.is(c, "area", area))
                    && (categoryId == null || Json.is(c, "mallType", categoryId))) {
                out.add(center(c, here));
            }
        }
        return out;
    }

    /** A centre as entity.ShopCenter, with distance, totalShop and category worked out. */
    JsonObject center(JsonObject c, double[] here) {
        JsonObject out = Json.pick(c, SHOP_CENTER);
        List<JsonObject> shops = store.where("shops", "shopCenterId", Json.str(c, "id"));
        Set<String> codes = new LinkedHashSet<String>();
        for (JsonObject s : shops) {
            codes.add(Json.str(s, "businessType"));
        }
        JsonArray category = new JsonArray();
        for (JsonObject t : store.table("businessTypes")) {
            if (codes.contains(Json.str(t, "code"))) {
                category.add(Json.pick(t, "name", "code"));
            }
        }
        out.addProperty("totalShop", String.valueOf(shops.size()));
        out.add("category", category);
        out.addProperty("distance", String.valueOf(distance(here, c)));
        return out;
    }
}

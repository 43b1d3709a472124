// Part of the stand-in for the app's backend server (see BackendServer): the home tab.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Cities ("cities": cityCode, cityName), their districts and a district's areas ("districts":
 * code, name, parentCode = the city's or district's code), business types ("businessTypes":
 * code "1".."8", name) and shops ("shops": the entity.Shop fields plus cityCode, district, area,
 * businessType, shopCenterId).
 * <ul>
 * <li>getCities.html: CityObject (cityName, cityCode).</li>
 * <li>getDistrictByCityCode.html (cityCode: a city's code, or a district's for its areas):
 * DistrictObject / ZoomObject (name, code).</li>
 * <li>getBusinessType.html: BusinessType (name, code), in code order.</li>
 * <li>getNearShops.html (latitude, longitude, cityCode, district, pageNo, pageSize): the city's
 * (and district's) shops with their distance in metres, nearest first, as a page
 * {hasNext, data: [Shop]}.</li>
 * <li>getHotSearch.html (mobileNo, latitude, longitude): the hot search words ("hotSearch":
 * keyword) as a list of text.</li>
 * <li>searchShop.html (latitude, longitude, keyword, businessType, district, area, cityCode,
 * page as currentSize, pageSize): the shops whose name or keywords hold the keyword and that
 * match each filter given, nearest first, as a page {hasNext, data: [Shop]}.</li>
 * </ul>
 */
public class HomeEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getCities", this::getCities);
        routes.on("getDistrictByCityCode", this::getDistrictByCityCode);
        routes.on("getBusinessType", this::getBusinessType);
        routes.on("getNearShops", this::getNearShops);
        routes.on("getHotSearch", this::getHotSearch);
        routes.on("searchShop", this::searchShop);
    }

    private Object getCities(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : store.table("cities")) {
            out.add(Json.pick(c, "cityName", "cityCode"));
        }
        return out;
    }

    private Object getDistrictByCityCode(Req q) {
        String code = q.required("cityCode", "缺少城市编码");
        if (store.find("cities", "cityCode", code) == null && store.find("districts", "code", code) == null) {
            throw new Refusal("没有这个城市或区域：" + code);
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject d : store.where("districts", "parentCode", code)) {
            out.add(Json.pick(d, "name", "code"));
        }
        return out;
    }

    private Object getBusinessType(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : store.table("businessTypes")) {
            out.add(Json.pick(t, "name", "code"));
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Json.dec(a, "code").compareTo(Json.dec(b, "code"));
            }
        });
        return out;
    }

    private Object getNearShops(Req q) {
        double[] here = location(q);
        String cityCode = q.param("cityCode");
        String district = q.param("district");
        if (cityCode != null && store.find("cities", "cityCode", cityCode) == null) {
            throw new Refusal("没有这个城市：" + cityCode);
        }
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject s : store.table("shops")) {
            if ((cityCode == null || Json.is(s, "cityCode", cityCode))
                    && (district == null || Json.is(s, "district", district))) {
                shops.add(s);
            }
        }
        return pageBody(nearestFirst(shops, here), q, 20);
    }

    private Object getHotSearch(Req q) {
        List<String> words = new ArrayList<String>();
        for (JsonObject h : store.table("hotSearch")) {
            words.add(Json.str(h, "keyword"));
        }
        return words;
    }

    private Object searchShop(Req q) {
        double[] here = location(q);
        String keyword = q.param("keyword");
        String businessType = q.param("businessType");
        String district = q.param("district");
        String area = q.param("area");
        String cityCode = q.param("cityCode");
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject s : store.table("shops")) {
            if ((keyword == null || contains(s, "businessName", keyword) || contains(s, "keywords", keyword))
                    && (businessType == null || Json.is(s, "businessType", businessType))
                    && (district == null || Json.is(s, "district", district))
                    && (area == null || Json.is(s, "area", area))
                    && (cityCode == null || Json.is(s, "cityCode", cityCode))) {
                shops.add(s);
            }
        }
        return pageBody(nearestFirst(shops, here), q, 20);
    }

    private static boolean contains(JsonObject record, String field, String text) {
        String value = Json.str(record, field);
        return value != null && value.toLowerCase().contains(text.toLowerCase());
    }

    /** The shop records as entity.Shop with their distance in metres from here, nearest first. */
    private static List<JsonObject> nearestFirst(List<JsonObject> records, double[] here) {
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject s : records) {
            JsonObject shop = Shapes.shop(s);
            shop.addProperty("distance", String.valueOf(distance(here, s)));
            shops.add(shop);
        }
        Collections.sort(shops, BY_DISTANCE);
        return shops;
    }
}

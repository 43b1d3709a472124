// Part of the stand-in for the app's backend server (see BackendServer): cloud purchase.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draw items bought in shares ("drawItems": itemId, itemName, thumbnailUrl, thumbnailUrls
 * [{url}], url = its description page, category = a "drawTypes" id, areaCode = the area of the
 * shop centre it belongs to (none for the general ones), requiredTotalNumber = shares per
 * period, period = the period now open), the shares bought ("drawTickets": id, itemId, period,
 * userId, count, time) and the drawn periods ("drawPeriods": itemId, period, luckUserId, luckNo,
 * revealTime). A period's attandanceNumber is the sum of its tickets.
 * <ul>
 * <li>getReadyOpenItems.html (pageNo, pageSize, areaCode, category): the open periods, those
 * closest to being drawn (fewest shares left) first, as YunItemListObject (itemId, itemName,
 * period, attandanceNumber, requiredTotalNumber, thumbnailUrl, thumbnailUrls, areaCode).</li>
 * <li>getLastLuckUsers.html (pageNo, pageSize): the latest drawn periods as LuckUserListObject
 * (userName, period, itemName, itemId).</li>
 * </ul>
 */
public class DrawEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("getReadyOpenItems", this::getReadyOpenItems);
        routes.on("getLastLuckUsers", this::getLastLuckUsers);
    }

    private Object getReadyOpenItems(Req q) {
        String areaCode = q.param("areaCode");
        String category = q.param("category");
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : store.table("drawItems")) {
            if ((areaCode == null || Json.is(item, "areaCode", areaCode))
                    && (category == null || Json.is(item, "category", category))) {
                items.add(yunItem(item));
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byLeft = Integer.compare(left(a), left(b));
                return byLeft != 0 ? byLeft : Json.dec(a, "itemId").compareTo(Json.dec(b, "itemId"));
            }
        });
        return page(items, q, 20);
    }

    private Object getLastLuckUsers(Req q) {
        List<JsonObject> drawn = new ArrayList<JsonObject>(store.table("drawPeriods"));
        Collections.sort(drawn, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Json.str(b, "revealTime").compareTo(Json.str(a, "revealTime"));
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject d : page(drawn, q, 20)) {
            JsonObject item = store.find("drawItems", "itemId", Json.str(d, "itemId"));
            JsonObject lucky = new JsonObject();
            lucky.addProperty("userName", Shapes.userName(store.userById(Json.str(d, "luckUserId"))));
            lucky.addProperty("period", Json.str(d, "period"));
            lucky.addProperty("itemName", item == null ? "" : Json.str(item, "itemName"));
            lucky.addProperty("itemId", Json.str(d, "itemId"));
            out.add(lucky);
        }
        return out;
    }

    /** A draw item with its open period as entity.YunItemListObject. */
    JsonObject yunItem(JsonObject item) {
        JsonObject out = Json.pick(item, "itemId", "itemName", "period", "requiredTotalNumber", "thumbnailUrl",
                "thumbnailUrls", "areaCode");
        out.addProperty("requiredTotalNumber", String.valueOf(Json.num(item, "requiredTotalNumber")));
        out.addProperty("attandanceNumber",
                String.valueOf(attendance(Json.str(item, "itemId"), Json.str(item, "period"))));
        return out;
    }

    /** The shares bought of an item's period. */
    int attendance(String itemId, String period) {
        int sum = 0;
        for (JsonObject t : store.where("drawTickets", "itemId", itemId)) {
            if (Json.is(t, "period", period)) {
                sum += Json.num(t, "count");
            }
        }
        return sum;
    }

    private static int left(JsonObject yunItem) {
        return Json.num(yunItem, "requiredTotalNumber") - Json.num(yunItem, "attandanceNumber");
    }
}

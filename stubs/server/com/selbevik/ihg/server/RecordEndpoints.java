// Part of the stand-in for the app's backend server (see BackendServer): my orders and draw records, comments, feedback.
package com.selbevik.ihg.server;

/**
 * Endpoints of this area: getMyDeals, getChouJiangHistory, getChouJiangLuckHistory,
 * getChouJiangHistoryByItemIdAndPeriod, submitOrderComment, getCommentList, addCommentList (the
 * orders-and-records job).
 */
public class RecordEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
    }
}

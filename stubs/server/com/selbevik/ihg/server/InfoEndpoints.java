// Part of the stand-in for the app's backend server (see BackendServer): about, common questions, inviter.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The about text and the common questions of the seed ("about": {body}, "commonQuestions":
 * id, title, content = entity.CommonQuestion), and the user's inviter.
 * <ul>
 * <li>getAbout.html: the "about" object ({body: html}).</li>
 * <li>getCommonQuestionList.html: every question, in seed order.</li>
 * <li>getCommonQuestionById.html (questionId): one question; refused when there is none.</li>
 * <li>submitInvitorMobile.html (userId, invitorMobile; signed in): stores on the user the id
 * and mobile of the user with that mobile (invitorId, invitorMobile); refused when no user has
 * it, or when it is the user's own.</li>
 * </ul>
 */
public class InfoEndpoints extends Endpoints {

    private static final String[] QUESTION = { "id", "title", "content" };

    @Override
    protected void register(Routes routes) {
        routes.on("getAbout", this::getAbout);
        routes.on("getCommonQuestionList", this::getCommonQuestionList);
        routes.on("getCommonQuestionById", this::getCommonQuestionById);
        routes.on("submitInvitorMobile", this::submitInvitorMobile);
    }

    private Object getAbout(Req q) {
        return store.object("about").deepCopy();
    }

    private Object getCommonQuestionList(Req q) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject question : store.table("commonQuestions")) {
            out.add(Json.pick(question, QUESTION));
        }
        return Json.array(out);
    }

    private Object getCommonQuestionById(Req q) {
        JsonObject question = store.find("commonQuestions", "id", q.required("questionId", "缺少问题 id"));
        if (question == null) {
            throw new Refusal("问题不存在");
        }
        return Json.pick(question, QUESTION);
    }

    private Object submitInvitorMobile(Req q) {
        JsonObject user = q.user();
        String mobile = q.required("invitorMobile", "请填写邀请人的手机号码");
        JsonObject invitor = store.userByMobile(mobile);
        if (invitor == null) {
            throw new Refusal("邀请人手机号码未注册");
        }
        if (invitor == user) {
            throw new Refusal("不能填写自己的手机号码");
        }
        user.addProperty("invitorId", Json.str(invitor, "id"));
        user.addProperty("invitorMobile", mobile);
        return null;
    }
}

// Part of the stand-in for the app's backend server (see BackendServer): signing in.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

/**
 * Users sign in with their mobile and password ("users": mobile, password).
 * <ul>
 * <li>login.html (StartActivity, LoginFragment, ForgetPsswrodFragment, ServiceHelper.reLogin:
 * username = the mobile, pwd = the password as typed; the app hashes nothing): refuses an empty
 * field, an unknown mobile and a wrong password with a message; on success signs the device in
 * (see {@link Req#user}) and answers the user as UserObject (id, name). ServiceHelper and
 * StartActivity read it from body (UserObjectResponse), ForgetPsswrodFragment from the whole
 * answer (UserObject), so id and name stand in both places. The app keeps the id and sends it
 * back as userId.</li>
 * </ul>
 */
public class SignInEndpoints extends Endpoints {

    @Override
    protected void register(Routes routes) {
        routes.on("login", this::login);
    }

    private Object login(Req q) {
        String mobile = q.required("username", "请输入手机号码。");
        String pwd = q.required("pwd", "请输入密码。");
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new Refusal("该手机号码尚未注册");
        }
        if (!pwd.equals(Json.str(user, "password"))) {
            throw new Refusal("密码错误");
        }
        store.signIn(q.devicecode(), Json.str(user, "id"));
        JsonObject body = new JsonObject();
        body.addProperty("id", Json.str(user, "id"));
        body.addProperty("name", Json.str(user, "name") == null ? "" : Json.str(user, "name"));
        return Reply.body(body).topAll(body);
    }
}

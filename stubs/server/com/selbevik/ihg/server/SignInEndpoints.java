// Part of the stand-in for the app's backend server (see BackendServer): signing in.
package com.selbevik.ihg.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Users sign in with their mobile and password ("users": mobile, password).
 * <ul>
 * <li>login.html (StartActivity, LoginFragment, ForgetPsswrodFragment, ServiceHelper.reLogin:
 * username = the mobile, pwd = the password as typed; the app hashes nothing): refuses an empty
 * field, an unknown mobile and a wrong password with a message; on success signs the device in
 * (see {@link Req#user}) and answers the user in body as UserObject (id, name). The app keeps the
 * id and sends it back as userId.</li>
 * <li>getVerifyCode.html (mobileNo, typeId: 1 register (LoginFragment), 2 forgotten password
 * (ForgetPsswrodFragment)): refuses a registering mobile that is already a user and a forgotten
 * password of a mobile that is none; otherwise generates a 6-digit code for the mobile and keeps
 * it (a new one replaces the old). No SMS is sent: a test reads the code with
 * {@link #verifyCode}.</li>
 * <li>checkVerifyCode.html (mobileNo, verifyCode): refuses a mobile without a code and a wrong
 * code; a right one marks the mobile as checked.</li>
 * <li>submitPassword.html (mobileNo, password): only for a checked mobile; sets the password of
 * the user with that mobile, or registers a new user (no name, no coins, no cash); the code is
 * used up.</li>
 * </ul>
 */
public class SignInEndpoints extends Endpoints {
    private final SecureRandom random = new SecureRandom();
    /** Mobile to the verify code generated for it and not yet used. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Mobiles whose code was checked, waiting for their password. */
    private final Set<String> checked = new HashSet<String>();

    @Override
    protected void register(Routes routes) {
        routes.on("login", this::login);
        routes.on("getVerifyCode", this::getVerifyCode);
        routes.on("checkVerifyCode", this::checkVerifyCode);
        routes.on("submitPassword", this::submitPassword);
    }

    /** For tests, instead of the SMS: the code last generated for the mobile and not yet used, or null. */
    public String verifyCode(String mobile) {
        synchronized (store) {
            return codes.get(mobile);
        }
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
        return body;
    }

    private Object getVerifyCode(Req q) {
        String mobile = q.required("mobileNo", "请输入手机号码。");
        String type = q.required("typeId", "缺少 typeId");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Refusal("参数 typeId 无效：" + type);
        }
        boolean known = store.userByMobile(mobile) != null;
        if ("1".equals(type) == known) {
            throw new Refusal(known ? "该手机号码已注册" : "该手机号码尚未注册");
        }
        codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        checked.remove(mobile);
        return null;
    }

    private Object checkVerifyCode(Req q) {
        String mobile = q.required("mobileNo", "请输入手机号码。");
        String code = q.required("verifyCode", "请输入验证码。");
        if (codes.get(mobile) == null) {
            throw new Refusal("请先获取验证码");
        }
        if (!code.equals(codes.get(mobile))) {
            throw new Refusal("验证码错误");
        }
        checked.add(mobile);
        return null;
    }

    private Object submitPassword(Req q) {
        String mobile = q.required("mobileNo", "请输入手机号码。");
        String password = q.required("password", "请输入密码。");
        if (!checked.remove(mobile)) {
            throw new Refusal("请先校验验证码");
        }
        codes.remove(mobile);
        JsonObject user = store.userByMobile(mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", store.nextId("users"));
            user.addProperty("mobile", mobile);
            user.addProperty("name", "");
            user.addProperty("coinBalance", 0);
            user.addProperty("cashBalance", 0.0);
            user.addProperty("headerImgUrl", "");
            store.table("users").add(user);
        }
        user.addProperty("password", password);
        return null;
    }
}

// Part of the stand-in for the app's backend server (see BackendServer).
package com.selbevik.ihg.server;

/**
 * Thrown by an endpoint to refuse a request: the answer's head gets {@code result} (> 0) and the
 * message, which ServiceHelper hands to the caller's onFailure. Result 1 with a message
 * containing 需要登录 makes ServiceHelper sign in again and repeat the request.
 */
public class Refusal extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int result;

    public Refusal(int result, String message) {
        super(message);
        this.result = result;
    }

    /** A plain refusal (result 2). */
    public Refusal(String message) {
        this(2, message);
    }

    /** The answer to a request that needs a signed-in user and has none. */
    static Refusal needLogin() {
        return new Refusal(1, "需要登录");
    }
}

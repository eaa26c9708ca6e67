// Stand-in for the access-code licence server, which can't be had here: it refuses every code.
package com.zenveren.panel;

import android.content.Context;

public final class PinApi {
    private PinApi() {
    }

    /** Outcome of one validation; ok is never true here. */
    public static final class Result {
        public final boolean ok;
        public final long validUntilMs;
        public final String expiresAt;
        public final String reason;

        Result(boolean ok, long validUntilMs, String expiresAt, String reason) {
            this.ok = ok;
            this.validUntilMs = validUntilMs;
            this.expiresAt = expiresAt;
            this.reason = reason;
        }
    }

    /** Always refuses; never throws. */
    public static Result validate(Context ctx, String code, String deviceId) {
        return new Result(false, 0L, "", "invalid");
    }
}

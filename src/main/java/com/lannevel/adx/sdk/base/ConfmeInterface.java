/*
 * Routes each named server call to a path and leaves the transport to the one abstract method,
 * post, so an implementation supplies only how a path and a body become a Call.
 */
package com.lannevel.adx.sdk.base;

import okhttp3.Call;
import okhttp3.RequestBody;

/** The ad exchange server's endpoints; each takes and answers {"data": AesParser.encrypt(json)}. */
public interface ConfmeInterface {

    Call post(String path, RequestBody body);

    default Call getAdSlotConfig(RequestBody body) {
        return post("/confme/slot", body);
    }

    default Call getSlsConfme(RequestBody body) {
        return post("/confme/sls", body);
    }

    default Call getSlsErrorReport(RequestBody body) {
        return post("/confme/sls_error", body);
    }

    default Call getBid(RequestBody body) {
        return post("/confme/bid", body);
    }

    default Call report(RequestBody body) {
        return post("/report", body);
    }
}

/* Stand-in for okhttputils' StringCallback (that library is not served): only the callback type; the work is done by okhttp3. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/** The answer of a request whose body is read as text. */
public abstract class StringCallback {
    /** The request failed: no answer, or not a 2xx answer. */
    public abstract void onError(Call call, Exception e, int id);

    /** The body of a 2xx answer. */
    public abstract void onResponse(String response, int id);
}

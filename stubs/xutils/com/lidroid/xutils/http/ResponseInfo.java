// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), which no registry serves: one HTTP answer.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final int statusCode;
    public final String reasonPhrase;
    public final T result;
    public final boolean resultFormCache;

    public ResponseInfo(int statusCode, String reasonPhrase, T result, boolean resultFormCache) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.result = result;
        this.resultFormCache = resultFormCache;
    }
}

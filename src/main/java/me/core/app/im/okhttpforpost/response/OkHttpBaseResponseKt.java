/*
 * A response counts as successful only when it is non-null and its result code is exactly 1.
 */
package me.core.app.im.okhttpforpost.response;

public final class OkHttpBaseResponseKt {
    public static final <T> boolean isSuccess(OkHttpBaseResponse<T> okHttpBaseResponse) {
        return okHttpBaseResponse != null && okHttpBaseResponse.getResult() == 1;
    }
}

/*
 * Sends the parameter map as an application/x-www-form-urlencoded POST, either blocking and
 * returning the response or enqueued with a callback. Both paths build headers with addHeaders,
 * set getUrl as it is and write every parameter through FormBody.
 */
package me.dt.libok.request;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.dt.libok.OkHttpManager;
import me.dt.libok.response.callback.CommonOKCallback;
import me.dt.libok.response.callback.IResponseCallBackHandler;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class PostFormRequestBuilder<T extends PostFormRequestBuilder> extends
        BaseRequestBuilder<PostFormRequestBuilder> {

    public static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");//提交键值对
    public static MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");//提交字符串数据
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public PostFormRequestBuilder(String url) {
        super(url);
    }

    @Override
    public Response execute() throws IOException {
        Request.Builder builder = addHeaders(new Request.Builder(), mMapHeaders);//headers

        // Unlike the file builder, the URL is not passed through urlBuilder.
        builder.url(getUrl());

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        appendParams(bodyBuilder, getMapParams());// 多个普通参数不做参数处理；
        // An empty parameter map still posts an empty form body, since a POST must carry a body.
        builder.post(bodyBuilder.build());

        final Request request = builder.build();
        return OkHttpManager.getInstance().getOkHttpClient().newCall(request).execute();
    }

    @Override
    public void execute(IResponseCallBackHandler callBack) {
        final Request.Builder builder = addHeaders(new Request.Builder(), mMapHeaders);//headers

        builder.url(getUrl());

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        appendParams(bodyBuilder, getMapParams());// 添加params
        builder.post(bodyBuilder.build());
        final Request request = builder.build();
        // Returns at once; the outcome reaches callBack through CommonOKCallback, and unlike the
        // file builder no progress wrapper is used.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new CommonOKCallback<>(callBack));
    }

    /**
     * 添加多个参数
     *
     * @param bodyBuilder FormBody.Builder
     * @param params      map 参数
     */
    private void appendParams(FormBody.Builder bodyBuilder, final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        Set<String> keys = params.keySet();
        Iterator<String> keySet = keys.iterator();
        String key;
        while (keySet.hasNext()) {
            key = keySet.next();// key
            // Fields are written in the map's iteration order, and FormBody encodes each key and
            // value when the body is built.
            bodyBuilder.add(key, params.get(key));
        }
    }
}

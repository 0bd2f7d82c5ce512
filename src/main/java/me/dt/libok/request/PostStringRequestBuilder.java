package me.dt.libok.request;

import java.io.IOException;

import me.dt.libok.OkHttpManager;
import me.dt.libok.response.callback.CommonOKCallback;
import me.dt.libok.response.callback.IResponseCallBackHandler;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST whose body is a string, JSON unless another media type is given.
 */
public class PostStringRequestBuilder extends BaseRequestBuilder<PostStringRequestBuilder> {
    private String bodyContent = "";
    private MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public PostStringRequestBuilder(String url) {
        super(url);
    }

    public PostStringRequestBuilder addBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
        return this;
    }

    private Request build() {
        return addHeaders(new Request.Builder(), mMapHeaders).url(getUrl()).post(RequestBody.create(mediaType, bodyContent)).build();
    }

    @Override
    public Response execute() throws IOException {
        return OkHttpManager.getInstance().getOkHttpClient().newCall(build()).execute();
    }

    @Override
    public void execute(IResponseCallBackHandler callBack) {
        OkHttpManager.getInstance().getOkHttpClient().newCall(build()).enqueue(new CommonOKCallback<>(callBack));
    }
}

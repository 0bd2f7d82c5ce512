/*
 * Builds and sends a multipart/form-data POST made of plain string parameters, files read from
 * disk and raw byte parts. Callers add files with files or addFile, then call one of the two
 * execute methods. Both build the body in the same order: params first, then map files, then byte
 * parts. The blocking variant returns the response. The callback variant wraps the body together
 * with the callback in a ProgressRequestBody and enqueues the call.
 */
package me.dt.libok.request;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dt.libok.OkHttpManager;
import me.dt.libok.request.body.ProgressRequestBody;
import me.dt.libok.response.callback.CommonOKCallback;
import me.dt.libok.response.callback.IResponseCallBackHandler;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The self-type parameter lets addBodyContent and addMediaType return the caller's subtype, while
 * files and addFile return the plain type.
 */
public class PostFileRequestBuilder<T extends PostFileRequestBuilder> extends BaseRequestBuilder<PostFileRequestBuilder> {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public String bodyContent = ""; //字符串
    public MediaType mediaType;
    /**
     * Stays null until files or addFile is called; files stores the caller's map as given, so a
     * later addFile puts into that same map.
     */
    public Map<String, File> mFiles;// map 文件；可以为 null
    public List<MultipartBody.Part> mExtraParts;

    public PostFileRequestBuilder(String url) {
        super(url);
    }

    public T addBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
        return (T) this;
    }

    public T addMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return (T) this;
    }

    /**
     * The JSON fallback is stored on first read, so later reads also return JSON unless
     * addMediaType is called again.
     */
    private MediaType getMediaType() {
        if (mediaType == null) {
            mediaType = MEDIA_TYPE_JSON;
        }
        return mediaType;
    }

    /**
     * 猜测文件mime类型
     */
    private String guessMimeType(String path) {
        // The type is looked up from the file name's extension in the JDK table: a name like
        // photo.png gets that table's entry, and a name with no entry falls back to
        // application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String mimeType = fileNameMap.getContentTypeFor(path);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * 添加 多个 map 文件
     *
     * @param files 文件 map
     */
    public PostFileRequestBuilder files(Map<String, File> files) {
        this.mFiles = files;
        return this;
    }

    /**
     * 添加一个文件参数
     *
     * @param name 输入框 或者文件的 名字
     * @param file 具体的文件
     */
    public PostFileRequestBuilder addFile(String name, File file) {
        // A LinkedHashMap keeps parts in insertion order, and adding an existing name replaces the
        // earlier file instead of sending two parts.
        if (mFiles == null) {
            mFiles = new LinkedHashMap<String, File>();
        }
        mFiles.put(name, file);
        return this;
    }

    /**
     * 添加一个文件参数
     *
     * @param name     输入框 或者文件的 名字
     * @param filename 上传文件的 file 命名
     * @param data     byte[] 类型的图片数据
     */
    public PostFileRequestBuilder addFile(String name, String filename, byte[] data) {
        // Byte parts go to their own list, so repeated names are kept as separate parts, and they
        // always come after the map files whatever the call order.
        if (mExtraParts == null) {
            mExtraParts = new ArrayList<>();
        }
        MediaType contentType = MediaType.parse("application/octet-stream");// 二进制数据流需要使用的媒体类型（MIME类型）
        RequestBody fileBody = RequestBody.create(contentType, data);
        mExtraParts.add(MultipartBody.Part.create(
                Headers.of("Content-Disposition",
                        "form-data; name=\"" + name + "\"; filename=\"" + filename + "\""),
                fileBody));

        return this;
    }

    @Override
    public Response execute() throws IOException {
        // Blocks the calling thread until the response arrives; the caller must close the returned
        // Response.
        final Request.Builder builder = addHeaders(new Request.Builder(), mMapHeaders);//headers

        // Unlike the form builder, the URL goes through urlBuilder before it is set.
        builder.url(urlBuilder(getUrl()).build());

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType
                (MultipartBody.FORM);

        // The order of these three calls sets the order of the parts in the body.
        appendParams(bodyBuilder, getMapParams());// 多个普通参数不做参数处理；
        appendFiles(bodyBuilder, mFiles);// 添加files
        appendParts(bodyBuilder, mExtraParts); // 添加其他的content parts
        builder.post(bodyBuilder.build());
        Request request = builder.build();
        return OkHttpManager.getInstance().getOkHttpClient().newCall(request).execute();
    }

    @Override
    public void execute(IResponseCallBackHandler callBack) {
        final Request.Builder builder = addHeaders(new Request.Builder(), mMapHeaders);//headers

        builder.url(urlBuilder(getUrl()).build());

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType
                (MultipartBody.FORM);

        appendParams(bodyBuilder, getMapParams());// 添加params
        appendFiles(bodyBuilder, mFiles);// 添加files
        appendParts(bodyBuilder, mExtraParts); // 添加其他的content parts
        //加入进度条的请求调用，等带进度条的请求这个 多文件 的接口
        builder.post(new ProgressRequestBody(bodyBuilder.build(), callBack));
        Request request = builder.build();
        // enqueue returns at once, and the result reaches callBack through the CommonOKCallback
        // wrapper.
        OkHttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new CommonOKCallback<>(callBack));
    }

    /**
     * 添加多个文件
     *
     * @param bodyBuilder MultipartBody.Builder
     * @param files       map
     */
    private void appendFiles(MultipartBody.Builder bodyBuilder, final Map<String, File> files) {
        // A null or empty map adds no parts; a null File value would throw at getName below.
        if (files == null || files.isEmpty()) {
            return;
        }
        Set<String> keys = files.keySet();
        Iterator<String> keySet = keys.iterator();
        String key;
        File file;
        while (keySet.hasNext()) {
            key = keySet.next();// 文件的 key
            file = files.get(key);// 文件，支持多类型的文件，jpg,png等
            String filename = file.getName();// 文件名
            // The content type comes from the file name, and the part's bytes are read from the
            // file when the body is written, not here.
            RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(filename)), file);
            bodyBuilder.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"" + key + "\"; filename=\"" + filename + "\""),
                    fileBody);
        }
    }

    /**
     * 添加多个参数
     *
     * @param bodyBuilder MultipartBody.Builder
     * @param params      map 参数
     */
    private void appendParams(MultipartBody.Builder bodyBuilder, final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        Set<String> keys = params.keySet();
        Iterator<String> keySet = keys.iterator();
        String key;
        while (keySet.hasNext()) {
            key = keySet.next();// key
            // A null media type means each parameter part carries only its Content-Disposition
            // header.
            bodyBuilder.addPart(
                    Headers.of("Content-Disposition",
                            "form-data; name=\"" + key + "\""), RequestBody.create(null, params.get
                            (key)));
        }
    }

    /**
     * 添加 其他的 part
     *
     * @param bodyBuilder MultipartBody.Builder
     * @param extraParts  MultipartBody.Part
     */
    private void appendParts(MultipartBody.Builder bodyBuilder, List<MultipartBody.Part> extraParts) {
        if (extraParts != null && extraParts.size() > 0) {
            for (int i = 0; i < extraParts.size(); i++) {
                bodyBuilder.addPart(extraParts.get(i));
            }
        }
    }
}

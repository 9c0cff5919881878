/*
 * Sends form or multipart POST requests to the server through one shared Volley queue and hands
 * each JSON reply to a callback on the main thread. Each sending method copies the caller's
 * parameter map and takes out the CM.URL path. It then goes through post, which builds an
 * EnvelopeRequest. The reply, or a failure turned into a substitute envelope, passes through
 * deliver, which may toast the server's msg before calling back. send adds an optional progress
 * dialog and a SharedPreferences reply cache keyed by path and sorted parameters. sendNext chains
 * requests, and upLoadBitmap builds a multipart body of downscaled JPEGs off the main thread.
 */
package com.pririlix.mobike.io;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.allator.security.Encrypt;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;
import com.pririlix.mobike.utils.ToastUtils;
import com.pririlix.mobike.widget.MyProgress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 访问服务器。参数表中CM.URL为接口路径，其余参数以表单POST到server_url+路径；
 * 回复{code,msg,data}原样交给回调，非成功的code也一样。网络失败时回调收到
 * {code:CM.ERROR,msg:提示,data:{}}。请求以界面类名（或给定的tag）为标签，界面销毁时取消
 */
public class DataHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** 请求超时ms */
    private static final int TIMEOUT = 60000;
    /** 缓存成功回复的偏好文件，键为路径+参数 */
    private static final String CACHE = "request_cache";
    /** 取自缓存的回复带有此键 */
    private static final String FROM_CACHE = "fromCache";

    /**
     * 新的参数表，已带接口路径
     */
    public static Map<String, String> getNewParams(String url) {
        // The map is a plain mutable HashMap that callers fill in; the path key is later removed
        // from a copy, not from this map.
        Map<String, String> params = new HashMap<>();
        params.put(CM.URL, url);
        return params;
    }

    /**
     * 一般请求：showProgress时显示加载框，失败时提示服务器的msg
     */
    public static void sendTrueRequest(Map<String, String> params, Context ctx, VolleyRequest.CallResult cb, boolean showProgress) {
        // Uses cache mode 0 and a non-cancelable dialog, and tags the request with the context's
        // class name.
        send(params, ctx, cb, showProgress, false, true, 0, tag(ctx));
    }

    /**
     * 静默请求：不显示加载框，也不提示错误
     */
    public static void sendSilenceRequest(Map<String, String> params, Context ctx, VolleyRequest.CallResult cb) {
        send(params, ctx, cb, false, false, false, 0, tag(ctx));
    }

    /**
     * 带缓存的请求，不提示错误。cacheMode：0只走网络，不用缓存；1有缓存就用缓存，没有再走网络；
     * 2走网络；3首次加载，有缓存先给缓存，再走网络（已给出缓存时网络失败不再回调）。
     * 1至3把成功的回复存入缓存
     */
    public static void sendRequest(Map<String, String> params, Context ctx, VolleyRequest.CallResult cb, boolean showProgress, int cacheMode) {
        // The dialog, if shown, cannot be cancelled, and failure messages are never toasted in
        // this form.
        send(params, ctx, cb, showProgress, false, false, cacheMode, tag(ctx));
    }

    /**
     * cancelable：加载框可用返回键取消，取消后不再回调；showError：失败时提示服务器的msg
     */
    public static void sendRequest(Map<String, String> params, Context ctx, VolleyRequest.CallResult cb,
                                   boolean showProgress, boolean cancelable, boolean showError) {
        sendRequest(params, ctx, cb, showProgress, cancelable, showError, tag(ctx));
    }

    public static void sendRequest(Map<String, String> params, Context ctx, VolleyRequest.CallResult cb,
                                   boolean showProgress, boolean cancelable, boolean showError, String tag) {
        send(params, ctx, cb, showProgress, cancelable, showError, 0, tag);
    }

    /**
     * 按插入顺序逐个发送，前一个回复（成功或失败）后再发下一个
     */
    public static void sendSequenceRequest(LinkedHashMap<Map<String, String>, VolleyRequest.CallResult> requests, Context ctx, boolean showProgress) {
        // One non-cancelable dialog covers the whole chain and is closed after the last reply;
        // without showProgress it is null.
        Dialog dialog = showProgress(ctx, showProgress, false);
        // Iterating over a copied entry list keeps the chain independent of later changes to the
        // caller's map.
        sendNext(new ArrayList<>(requests.entrySet()).iterator(), ctx, dialog);
    }

    private static void sendNext(final Iterator<Map.Entry<Map<String, String>, VolleyRequest.CallResult>> it,
                                 final Context ctx, final Dialog dialog) {
        if (!it.hasNext()) {
            dismiss(dialog);
            return;
        }
        final Map.Entry<Map<String, String>, VolleyRequest.CallResult> entry = it.next();
        Map<String, String> p = copy(entry.getKey());
        String path = p.remove(CM.URL);
        // Each step is sent only from the previous reply's callback, so at most one request of the
        // chain is in flight at a time.
        post(ctx, path, p, null, null, tag(ctx), new Reply() {
            @Override
            public void onReply(JsonObject json, boolean failed) {
                // Errors are always toasted here, and a failed step does not stop the chain; the
                // next request follows either way.
                deliver(ctx, json, true, entry.getValue());
                sendNext(it, ctx, dialog);
            }
        });
    }

    /**
     * 上传一张图片
     */
    public static void upLoadBitmap(Context ctx, Uri image, Map<String, String> params, UploadResult cb, int maxSide) {
        upLoadBitmap(ctx, new Uri[]{image}, params, cb, maxSide);
    }

    /**
     * 参数与图片以multipart上传，图片都放在cb.fileKeyParam字段下。图片（file://或content://）
     * 在后台缩到最长边不超过maxSide（CM.Avatar、CM.Report），转为JPEG
     */
    public static void upLoadBitmap(final Context ctx, final Uri[] images, Map<String, String> params, final UploadResult cb, final int maxSide) {
        final Map<String, String> p = copy(params);
        final String path = p.remove(CM.URL);
        final String boundary = "----mobike" + System.currentTimeMillis();
        final Dialog dialog = showProgress(ctx, true, false);
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                // Reading and compressing the images happens on a background thread, and only the
                // finished body reaches onPostExecute.
                return multipart(ctx.getContentResolver(), p, images, cb.fileKeyParam, maxSide, boundary);
            }

            @Override
            protected void onPostExecute(byte[] body) {
                // onPostExecute runs on the main thread, so the request is queued from there, with
                // the prepared body replacing form encoding.
                post(ctx, path, p, body, "multipart/form-data; boundary=" + boundary, tag(ctx), new Reply() {
                    @Override
                    public void onReply(JsonObject json, boolean failed) {
                        dismiss(dialog);
                        deliver(ctx, json, true, cb);
                    }
                });
            }
        }.execute();
    }

    public static boolean success(JsonObject json) {
        // A null reply, a missing code or any code other than CM.SUCCESS counts as failure.
        return json != null && json.has(CM.Code) && json.get(CM.Code).getAsInt() == CM.SUCCESS;
    }

    /**
     * 列表是否用这次的数据替换原有内容：下拉刷新，或是先给出的缓存
     */
    public static boolean isRefresh(JsonObject json, boolean refresh) {
        // json must be non-null. A cached reply carries the FROM_CACHE key, so it replaces the
        // list even when refresh is false.
        return refresh || json.has(FROM_CACHE);
    }

    /**
     * 没有网络时提示并返回false
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            ToastUtils.showShort(ctx, "网络未连接，请检查网络设置");
        }
        return connected;
    }

    /**
     * 32位小写十六进制的MD5（UTF-8）
     */
    public static String encryptMD5(String s) {
        return Encrypt.MD5(s, "UTF-8");
    }

    /**
     * 签名用的参数串：按键排序，不含CM.URL和_s，形如k1=v1&k2=v2
     */
    public static String getParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so the string does not depend on HashMap order. For example, {path
        // key:"/a", b:"2", a:"1", _s:"x"} gives "a=1&b=2". Values are not URL-encoded.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (CM.URL.equals(e.getKey()) || "_s".equals(e.getKey())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static void send(Map<String, String> params, final Context ctx, final VolleyRequest.CallResult cb, boolean showProgress,
                             boolean cancelable, final boolean showError, final int cacheMode, String tag) {
        final Map<String, String> p = copy(params);
        final String path = p.remove(CM.URL);
        // The same parameters in any insertion order produce the same key, e.g.
        // "/home/index?lat=1&lng=2", and so hit the same cache entry.
        final String key = path + "?" + getParamString(p);
        final SharedPreferences cache = ctx.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        // Only modes 1 and 3 read the cache, and only when an entry exists for this exact key.
        final boolean fromCache = (cacheMode == 1 || cacheMode == 3) && cache.contains(key);
        if (fromCache) {
            final JsonObject json = JsonParser.parseString(cache.getString(key, "")).getAsJsonObject();
            // The marker lets isRefresh treat the cached reply as a replacement for the list's
            // contents.
            json.addProperty(FROM_CACHE, true);
            // 和网络回复一样，在主线程稍后回调
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.handleMessage(json);
                }
            });
            // On a cache hit, mode 1 ends here. Mode 3 goes on to the network, so its callback can
            // run twice: first with the cached reply, then with the fresh one.
            if (cacheMode == 1) return;
        }
        final Dialog dialog = showProgress(ctx, showProgress, cancelable);
        // The request is kept so that the dialog's cancel listener below can cancel it.
        final Request<JsonObject> request = post(ctx, path, p, null, null, tag, new Reply() {
            @Override
            public void onReply(JsonObject json, boolean failed) {
                dismiss(dialog);
                // Any mode other than 0 stores successful replies, so mode 2 fills the cache for
                // later mode 1 or 3 calls without ever reading it. Failed or unsuccessful replies
                // never overwrite a stored one.
                if (cacheMode != 0 && success(json)) {
                    cache.edit().putString(key, json.toString()).apply();
                }
                // 已先给出缓存时，网络失败就不再回调
                if (failed && fromCache) return;
                deliver(ctx, json, showError, cb);
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // A cancelled Volley request runs neither listener, so the callback is never
                    // called; the cancel has already closed the dialog.
                    request.cancel();
                }
            });
        }
    }

    private static Request<JsonObject> post(Context ctx, String path, Map<String, String> params, byte[] body,
                                            String bodyType, String tag, Reply reply) {
        // The full URL is the server_url string resource followed by the path taken from CM.URL.
        EnvelopeRequest request = new EnvelopeRequest(ctx.getString(R.string.server_url) + path, params, body, bodyType, reply);
        request.setTag(tag);
        // Volley's own HTTP cache is turned off; the only caching is the SharedPreferences cache
        // in send.
        request.setShouldCache(false);
        // 60秒超时，不重发（重发可能重复下单）
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequest.getInstance(ctx).add(request);
        return request;
    }

    private static void deliver(Context ctx, JsonObject json, boolean showError, VolleyRequest.CallResult cb) {
        // A toast needs all three of showError, an unsuccessful reply and a primitive msg; a msg
        // that is an object or array is ignored.
        if (showError && !success(json) && json.has(CM.MSG) && json.get(CM.MSG).isJsonPrimitive()) {
            ToastUtils.showShort(ctx, json.get(CM.MSG).getAsString());
        }
        // The callback runs in every case, including failures, so callers must check success
        // themselves.
        cb.handleMessage(json);
    }

    /**
     * 网络失败时交给回调的回复
     */
    private static JsonObject failure() {
        JsonObject json = new JsonObject();
        json.addProperty(CM.Code, CM.ERROR);
        json.addProperty(CM.MSG, "网络不给力，请稍后重试");
        // data is an empty object rather than missing, so callers that read data do not get a
        // null.
        json.add(CM.Data, new JsonObject());
        return json;
    }

    private static String tag(Context ctx) {
        return ctx.getClass().getCanonicalName();
    }

    /**
     * 复制参数表，不改动调用方的表；null值按空串发送
     */
    private static Map<String, String> copy(Map<String, String> params) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            p.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return p;
    }

    private static Dialog showProgress(Context ctx, boolean show, boolean cancelable) {
        // 加载框须依附于未关闭的界面
        if (!show || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) return null;
        Dialog dialog = MyProgress.getDialog(ctx);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static JsonObject parse(byte[] data) {
        try {
            JsonElement e = JsonParser.parseString(new String(data, UTF8));
            // Only a JSON object that has a code key counts as a reply; arrays, primitives,
            // objects without code and unparseable text all give null.
            return e.isJsonObject() && e.getAsJsonObject().has(CM.Code) ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * multipart请求体：每个参数一个文本段，每张图片一个文件段（字段名fileKey）
     */
    private static byte[] multipart(ContentResolver cr, Map<String, String> params, Uri[] images, String fileKey,
                                    int maxSide, String boundary) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Parameter values are written raw in UTF-8, one part each, before any file part.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes(UTF8));
            }
            for (int i = 0; i < images.length; i++) {
                byte[] jpeg = compress(cr, images[i], maxSide);
                // 读不出的图片跳过
                if (jpeg == null) continue;
                // The file name uses the image's original index, so a skipped image leaves a gap,
                // e.g. image0.jpg followed by image2.jpg.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                        + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF8));
                out.write(jpeg);
                out.write("\r\n".getBytes(UTF8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * 解码图片，缩到最长边不超过maxSide，压缩为JPEG；不是图片时返回null
     */
    private static byte[] compress(ContentResolver cr, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int longest = Math.max(opts.outWidth, opts.outHeight);
            // A stream that is not a decodable image leaves the sizes at -1 or 0, and the method
            // returns null here.
            if (longest <= 0) return null;
            // 先按2的幂取样，省内存
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // For example, with longest 3000 and maxSide 1000 the sample size doubles to 2 and
            // stops, since 3000/4 = 750 is below 1000. The decoded image is about 1500 pixels on
            // its longest side, and the exact scaling below finishes the job.
            while (longest / (opts.inSampleSize * 2) >= maxSide) {
                opts.inSampleSize *= 2;
            }
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            if (bitmap == null) return null;
            // Continuing the example, scale is 1000/1500 ≈ 0.67, giving a longest side of 1000. A
            // bitmap already within maxSide has a scale of 1 or more and is left as is.
            float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return the same bitmap, so the source is recycled only
                // when a new one was made.
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            bitmap.recycle();
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 上传的回调；fileKeyParam为图片所在的表单字段名
     */
    public static abstract class UploadResult implements VolleyRequest.CallResult {
        /**
         * This field must be set before uploading. It is concatenated into each file part's name,
         * so null would be sent as the text "null".
         */
        public String fileKeyParam;
    }

    /**
     * 收到回复；failed为真时json是网络失败的替代回复
     */
    private interface Reply {
        /**
         * failed tells send whether json is the substitute; send needs this only when a cached
         * reply was already given.
         */
        void onReply(JsonObject json, boolean failed);
    }

    /**
     * POST请求，回复解析为JsonObject；body非空时为multipart，否则把参数按表单编码
     */
    private static class EnvelopeRequest extends Request<JsonObject> {
        private final Map<String, String> params;
        private final byte[] body;
        private final String bodyType;
        private final Reply reply;

        EnvelopeRequest(String url, Map<String, String> params, byte[] body, String bodyType, final Reply reply) {
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 服务器以错误状态回了信封时照常交出，否则给替代回复
                    JsonObject json = error.networkResponse == null ? null : parse(error.networkResponse.data);
                    // For example, a 500 status whose body is a valid envelope reaches the caller
                    // unchanged with failed false, while a timeout has no response and gets
                    // failure().
                    if (json != null) {
                        reply.onReply(json, false);
                    } else {
                        reply.onReply(failure(), true);
                    }
                }
            });
            this.params = params;
            this.body = body;
            this.bodyType = bodyType;
            this.reply = reply;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley's default getBody calls this to form-encode the parameters when no multipart
            // body is given.
            return params;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body != null ? body : super.getBody();
        }

        @Override
        public String getBodyContentType() {
            // The content type follows the body: the multipart type with its boundary, or Volley's
            // form type.
            return body != null ? bodyType : super.getBodyContentType();
        }

        @Override
        protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
            JsonObject json = parse(response.data);
            if (json == null) {
                // A 2xx reply that is not an envelope becomes a ParseError carrying the response.
                // The error listener parses it again, gets null, and hands on failure().
                return Response.error(new ParseError(response));
            }
            return Response.success(json, null);
        }

        @Override
        protected void deliverResponse(JsonObject response) {
            // Volley calls this on the main thread for successful parses, so callbacks may touch
            // views.
            reply.onReply(response, false);
        }
    }
}

package com.pelvavex.photosuit.api;

import android.content.Context;
import android.net.Uri;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * Addresses on the app's content server. Its base address is the "server_url" setting, stored
 * under "SERVER_URL" when set, else the server_url string.
 */
public class UrlBuilder {

    private static String baseUrl(Context ctx) {
        return AppUtils.getString(ctx, "SERVER_URL", ctx.getString(R.string.server_url));
    }

    public static String getCategoryUrl(Context ctx) {
        return baseUrl(ctx) + "category";
    }

    public static RequestParams getCategoryParams(Context ctx, String start, String limit) {
        RequestParams params = new RequestParams();
        params.put("start", start);
        params.put("limit", limit);
        return params;
    }

    /**
     * The image's bytes, scaled down to at most size pixels wide, or as stored when original.
     */
    public static String getImageUrl(Context ctx, ImageData imageData, int size, boolean original) {
        Uri.Builder url = Uri.parse(baseUrl(ctx) + "image").buildUpon()
                .appendQueryParameter("name", imageData.name);
        if (!original) {
            url.appendQueryParameter("size", String.valueOf(size));
        }
        return url.build().toString();
    }
}

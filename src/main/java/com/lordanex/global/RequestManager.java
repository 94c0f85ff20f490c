/*
 * Starts HttpService with Intents that carry a request id under "rid", optional string parameters
 * under "params" and an optional URL as the Intent data. External requests set "external" true;
 * internal ones carry only the id, with "answer" true and "external" false.
 */
package com.lordanex.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lordanex.service.HttpService;
import com.lordanex.utils.DateUtils;

import java.util.Date;

public class RequestManager {
    private Context mContext;

    public RequestManager(Context context) {
        this.mContext = context;
    }

    public void sendRequestExternal(int requestId, String url, Bundle params) {
        Intent i = prepareIntent(requestId, params, url, HttpService.class);
        i.putExtra("external", true);
        mContext.startService(i);
    }

    public Intent prepareIntent(int requestId, Bundle params, String url, Class clazz) {
        Intent i = new Intent(mContext, clazz);
        i.putExtra("rid", requestId);
        if (params != null) {
            i.putExtra("params", params);
        }
        if (url != null) {
            i.setData(Uri.parse(url));
        }
        return i;
    }

    /**
     * Takes alternating keys and values and returns null unless the count is even. For example
     * ("page", 2, "from", someDate) gives page="2" and from as DateUtils.dateForRest text. Pairs
     * with a null key are skipped, and null values are stored as null strings.
     */
    public Bundle prepareParams(Object ...args) {
        Bundle bundle = null;
        if (args != null && (args.length % 2 == 0)) {
            bundle = new Bundle();
            for (int i = 0; i < args.length;  i += 2) {
                String key = args[i] == null ? null : args[i].toString();
                Object value = args[i + 1];
                if (key != null) {
                    if (value instanceof Date) {
                        value = DateUtils.dateForRest((Date) value);
                    }
                    bundle.putString(key, value == null ? null : value.toString());
                }
            }
        }
        return bundle;
    }

    public void sendRequestInternal(int requestId) {
        Intent i = prepareIntent(requestId, null, null, HttpService.class);
        i.putExtra("answer", true);
        i.putExtra("external", false);
        mContext.startService(i);
    }
}

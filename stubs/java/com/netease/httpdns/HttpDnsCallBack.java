// Stand-in for the HTTP DNS SDK's callback: receives the result of a lookup.
package com.netease.httpdns;

import org.json.JSONObject;

public interface HttpDnsCallBack {
    void onResult(int code, JSONObject object);
}

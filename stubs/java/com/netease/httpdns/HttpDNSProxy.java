// Stand-in for the HTTP DNS SDK's proxy: resolves the named hosts with the system resolver
// on a background thread and answers {"<host>": ["ip", ...]} or {"error": "..."}.
package com.netease.httpdns;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDNSProxy {
    private static final String TAG = "HttpDNSProxy";
    private static final HttpDNSProxy INSTANCE = new HttpDNSProxy();

    public static HttpDNSProxy getInstance() {
        return INSTANCE;
    }

    public void httpdns(final JSONObject request, final HttpDnsCallBack callBack) {
        Log.d(TAG, "httpdns " + request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolve(request, callBack);
            }
        }).start();
    }

    private void resolve(JSONObject request, HttpDnsCallBack callBack) {
        List<String> hosts = new ArrayList<>();
        if (request != null) {
            String host = request.optString("host", "");
            if (!host.isEmpty()) {
                hosts.add(host);
            }
            JSONArray array = request.optJSONArray("hosts");
            for (int i = 0; array != null && i < array.length(); i++) {
                String h = array.optString(i, "");
                if (!h.isEmpty()) {
                    hosts.add(h);
                }
            }
        }
        try {
            if (hosts.isEmpty()) {
                answer(callBack, -1, new JSONObject().put("error", "no host named"));
                return;
            }
            JSONObject result = new JSONObject();
            for (String host : hosts) {
                JSONArray ips = new JSONArray();
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        ips.put(address.getHostAddress());
                    }
                } catch (UnknownHostException e) {
                    answer(callBack, -1, new JSONObject().put("error", "cannot resolve " + host + ": " + e.getMessage()));
                    return;
                }
                result.put(host, ips);
            }
            answer(callBack, 0, result);
        } catch (Exception e) {
            Log.d(TAG, "httpdns failed", e);
        }
    }

    private void answer(HttpDnsCallBack callBack, int code, JSONObject object) {
        Log.d(TAG, "onResult " + code + " " + object);
        if (callBack != null) {
            callBack.onResult(code, object);
        }
    }
}

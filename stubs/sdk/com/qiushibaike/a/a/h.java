// Stand-in for the maker's HTTP-DNS cache: answers resolved addresses at once and resolves misses in the background.
package com.qiushibaike.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class h {
    private static final h INSTANCE = new h();

    private final Map<String, String> ips = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private d fetcher;

    public static h instance() {
        return INSTANCE;
    }

    public void onCreate(Context context) {
    }

    public synchronized void onDestroy(Context context) {
        ips.clear();
    }

    public synchronized void setFetcher(d fetcher) {
        this.fetcher = fetcher;
    }

    public synchronized String getHttpDnsIp(String domain) {
        if (domain == null) {
            return null;
        }
        String ip = ips.get(domain);
        if (ip == null && fetcher != null && pending.add(domain)) {
            fetcher.fetch(domain, this);
        }
        return ip;
    }

    synchronized void put(c record) {
        pending.remove(record.domain);
        ips.put(record.domain, record.ip);
    }

    synchronized void done(String domain) {
        pending.remove(domain);
    }
}

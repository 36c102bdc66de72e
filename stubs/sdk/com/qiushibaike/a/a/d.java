// Stand-in for the maker's HTTP-DNS fetcher: resolves a host through the JVM's resolver on a worker thread.
package com.qiushibaike.a.a;

import java.net.Inet4Address;
import java.net.InetAddress;

public abstract class d {
    private e listener;

    public void setResultListener(e listener) {
        this.listener = listener;
    }

    void fetch(final String domain, final h cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    c record = new c(domain, resolve(domain));
                    cache.put(record);
                    if (listener != null) {
                        listener.onSuccess(record);
                    }
                } catch (Exception ex) {
                    cache.done(domain);
                    if (listener != null) {
                        listener.onFailure(domain, ex);
                    }
                }
            }
        }, "httpdns").start();
    }

    String resolve(String domain) throws Exception {
        for (InetAddress address : InetAddress.getAllByName(domain)) {
            if (address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return InetAddress.getByName(domain).getHostAddress();
    }
}

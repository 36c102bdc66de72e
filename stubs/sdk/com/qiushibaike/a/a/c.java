// Stand-in for the maker's HTTP-DNS record: a domain and the address it resolved to.
package com.qiushibaike.a.a;

public class c {
    public String domain;
    public String ip;

    public c(String domain, String ip) {
        this.domain = domain;
        this.ip = ip;
    }
}

// Stand-in for the maker's HTTP-DNS result listener.
package com.qiushibaike.a.a;

public interface e {
    void onSuccess(c record);

    void onFailure(String domain, Exception e);
}

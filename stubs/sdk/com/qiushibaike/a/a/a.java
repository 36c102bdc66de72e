// Stand-in for the maker's first HTTP-DNS fetcher (resolves through the JVM's resolver).
package com.qiushibaike.a.a;

public class a extends d {
}

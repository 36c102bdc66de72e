// Stand-in for the maker's second HTTP-DNS fetcher (resolves through the JVM's resolver).
package com.qiushibaike.a.a;

public class i extends d {
}

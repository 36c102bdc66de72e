// Stand-in for the Tencent IM SDK conversation type.
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}

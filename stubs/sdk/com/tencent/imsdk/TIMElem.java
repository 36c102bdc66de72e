// Stand-in for the Tencent IM SDK message element.
package com.tencent.imsdk;

public class TIMElem {
}

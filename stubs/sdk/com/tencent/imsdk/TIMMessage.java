// Stand-in for the Tencent IM SDK message: its elements and the time it was sent (seconds).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private final long timestamp = System.currentTimeMillis() / 1000;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public long timestamp() {
        return timestamp;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }
}

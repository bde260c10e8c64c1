// Stand-in for the Adobe AIR runtime's FREArray (the host program is not to be had here).
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {
    private final FREObject[] items;

    private FREArray(int length) {
        super(null, null);
        items = new FREObject[length];
    }

    public static FREArray newArray(int numElements) {
        return new FREArray(numElements);
    }

    public long getLength() {
        return items.length;
    }

    public FREObject getObjectAt(long index) {
        return items[(int) index];
    }

    public void setObjectAt(long index, FREObject value) {
        items[(int) index] = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(items);
    }
}

/*
 * Mutable x and y window offset in pixels plus an orientation value.
 */
package com.lorrelix.pay.sdk.publish.v2;

class WindowPosition {
    int orientation;
    int x;
    int y;

    @Override
    public String toString() {
        return "(x,y)=(" + x + "," + y + ")";
    }
}

/*
 * A node in a singly linked chain through next. It holds a position in 8.8 fixed point and two
 * costs that start at -1 until they are set.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

public final class PathNode {
    public int x;
    public int y;
    public PathNode next;
    public int id;
    public int lastFrame;
    public int prevFrame;
    public int costFrom;
    public int costTo;

    public PathNode() {
        x = -1;
        y = -1;
        next = null;
        costFrom = -1;
        costTo = -1;
    }

    public PathNode(int posX, int posY) {
        x = posX;
        y = posY;
        next = null;
        costFrom = -1;
        costTo = -1;
    }

    public final void saveFrame() {
        prevFrame = lastFrame;
    }

    /**
     * Unlinks the whole chain after this node, clearing each later node before dropping its link;
     * this node keeps its own fields.
     */
    public final void clear() {
        if (next != null) {
            next.clear();
            next = null;
        }
    }

    @Override
    public final String toString() {
        // Prints whole pixels by dropping the 8 fraction bits, so x 1280 prints 5.
        return "x:" + (x >> 8) + " y:" + (y >> 8);
    }
}

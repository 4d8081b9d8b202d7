/*
 * Holds one node of a grid path search: its position, its costs and a parent link back along the
 * path.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

public final class PathNode {
    public int cost;
    public int fCost;
    public int hCost;
    public int id;
    public PathNode parent;
    public int savedCost;
    public int x;
    public int y;

    /**
     * -1 marks the position and the h and f costs as unset.
     */
    public PathNode() {
        this.x = -1;
        this.y = -1;
        this.parent = null;
        this.hCost = -1;
        this.fCost = -1;
    }

    public PathNode(int nX, int nY) {
        this.x = nX;
        this.y = nY;
        this.parent = null;
        this.hCost = -1;
        this.fCost = -1;
    }

    public final void saveCost() {
        this.savedCost = this.cost;
    }

    /**
     * Walks the parent chain recursively, unlinking every node from here back to the start.
     */
    public final void clear() {
        if (this.parent != null) {
            this.parent.clear();
            this.parent = null;
        }
    }

    @Override
    public final String toString() {
        // Prints x and y shifted right by eight bits.
        return new StringBuffer().append("x:").append(this.x >> 8).append(" y:").append(this.y >> 8).toString();
    }
}

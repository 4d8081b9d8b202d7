/*
 * One node of a singly linked chain of points. Its coordinates are fixed point with 8 fraction
 * bits, as toString shows by shifting them down to pixels, and it carries a health counter that
 * tickWait spends and resetHealth refills from maxHealth.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

public class PathNode {
    public int x;
    public int y;
    public int id;
    public PathNode next;
    public int type;
    public int marker;
    public int cellIndex;
    public int maxHealth;
    public int health;
    public int targetX;
    public int targetY;
    
    /**
     * Subtracts the amount and reports true once health is zero or below, so a negative amount
     * adds health instead.
     */
    public boolean tickWait(int i) {
        health -= i;
        return health <= 0;
    }
    
    public void resetHealth() {
        health = maxHealth;
    }

    public PathNode() {
        marker = -1;
        x = -1;
        y = -1;
        next = null;
        targetX = -1;
        targetY = -1;
    }
    
    public PathNode(int x, int y) {
        marker = -1;
        this.x = x;
        this.y = y;
        next = null;
        targetX = -1;
        targetY = -1;
    }

    public void clear() {
        if (next != null) {
            next.clear();
            next = null;
        }
    }
    
    @Override
    public String toString() {
        return "x:" + (x >> 8) + " y:" + (y >> 8);
    }


}

/*
 * Holds one node of a linked path: a position, a cost, parent coordinates and a countdown timer
 * that tick and resetTimer drive. Nodes chain through next, and clear unlinks every node after
 * this one.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

public class PathNode
{
	public int x;
	public int y;
	public int cost;
	public PathNode next;
	public int parentX;
	public int parentY;

	public int id;
	public int type;

	public int timerStart;
	public int timer;

	public int cooldownSource;

	public PathNode()
	{
		this.cost = -1;
		this.x = -1;
		this.y = -1;
		this.next = null;
		this.parentX = -1;
		this.parentY = -1;
	}

	public PathNode(int npx, int npy)
	{
		this.cost = -1;
		this.x = npx;
		this.y = npy;
		this.next = null;
		this.parentX = -1;
		this.parentY = -1;
	}

	/** Decreases the timer and returns whether it has run out. */
	public boolean tick(int timeStep)
	{
		timer -= timeStep;
		return timer <= 0;
	}

	public void resetTimer()
	{
		timer = timerStart;
	}

	public void clear()
	{
		if(next != null)
		{
			next.clear();
			next = null;
		}
	}

	@Override
	public String toString()
	{
		// Prints x and y shifted right by 8 bits, that is divided by 256.
		return "x:" + (x >> 8) + " y:" + (y >> 8);
	}
}

package com.solsatra.android.ANMP.GloftCOWB.ML_scr800;

/**
 * Path-finding node
 */
public class PathNode
{
	public PathNode()
	{
		x = -1;
		y = -1;
		next = null;
		parentX = -1;
		parentY = -1;
	}

	/**
	 * Equivalent to the default constructor, then sets the given position.
	 */
	public PathNode(int i, int j)
	{
		x = -1;
		y = -1;
		next = null;
		parentX = -1;
		parentY = -1;
		x = i;
		y = j;
	}

	/**
	 * Subtracts i from remaining and reports true once it reaches zero or below.
	 */
	public boolean isWaitOver(int i)
	{
		remaining -= i;
		return remaining <= 0;
	}

	/**
	 * Restore remaining to maxCost
	 */
	public void markVisited()
	{
		remaining = maxCost;
	}

	/**
	 * Clears the chain after this node recursively, so long chains use deep recursion.
	 */
	public void clear()
	{
		if (next != null)
		{
			next.clear();
			next = null;
		}
	}

	public String toString()
	{
		// Coordinates are stored in fixed point with 8 fractional bits, so the shift prints whole
		// units.
		return (new StringBuffer()).append("x:").append(x >> 8).append(" y:").append(y >> 8).toString();
	}

	public int type;
	public int x;
	public int y;
	public PathNode next;
	public int parentX;
	public int parentY;
	public int parentIndex=-1;
	public int cost;
	public int maxCost;
	public int remaining;
	public int id;
	// Route links between the level's path entries (record word 5 is the next entry's id; Actor.linkEntries
	// writes each entry's id into the previous link of the entry it names), -1 when there is none.
	public int nextIndex = -1;
	public int prevIndex = -1;
}

/*
 * Lets an adapter say whether the item at a position may be swipe-deleted.
 */
package by.soldalio.quadmaps.adapter;

public interface SwipeDeleteAdapter
{
	public boolean isEnabledDelete(int position);
}

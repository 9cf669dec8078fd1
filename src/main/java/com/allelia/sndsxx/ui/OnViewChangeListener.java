package com.allelia.sndsxx.ui;

/**
 * An interface that notifies when the current item has changed.
 */
public interface OnViewChangeListener {
	/**
	 * Receives the index of the item that became current.
	 */
	public abstract void onViewChange(int view);
}

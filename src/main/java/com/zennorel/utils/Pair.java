package com.zennorel.utils;

/**
 * A list's scroll position: first visible row and the pixel offset of its top.
 */
public final class Pair {
	/**
	 * Holds the values as given; no range or sign is checked here.
	 */
	public final int first;
	public final int second;

	public Pair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}

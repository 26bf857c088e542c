/* Stand-in for the calc-manager library's string-builder pool (com.brinera.calcmgr.common). */
package com.brinera.calcmgr.common;

import java.util.Stack;

/**
 * A small pool of builders. A released builder is emptied and may be handed out again, so the
 * caller must not use it after releaseBuffer.
 */
public class StringBufferCache {

	private static final int MAX_KEPT = 16;
	private static final Stack free = new Stack();

	public static StringBuilder getBuffer() {
		synchronized (free) {
			if (!free.isEmpty()) {
				return (StringBuilder) free.pop();
			}
		}
		return new StringBuilder();
	}

	public static void releaseBuffer(StringBuilder sb) {
		sb.setLength(0);
		synchronized (free) {
			if (free.size() < MAX_KEPT) {
				free.push(sb);
			}
		}
	}
}

package com.lanbelor.translog.log.obj;

/**
 * The levels a transaction log writes at, lowest first.
 */
public enum STLLevel {
	TRACE,
	NOTICE,
	ERROR;

	/**
	 * Tells whether a threshold at this level lets trace lines through.
	 */
	public boolean trace() {
		return this == TRACE;
	}
}

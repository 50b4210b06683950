package com.elrera.frame.afinal.http.entityhandler;

public abstract interface EntityCallBack {
	/**
	 * Reports progress as long totals and counts, plus an updated flag.
	 */
	public abstract void callBack(long total, long current, boolean updated);
}

/*
 * Progress callback that receives a total size, the amount done so far and an updated flag.
 */
package com.elrera.frame.afinal.http.entityhandler;

public interface EntityCallBack {
	public void callBack(long total, long current, boolean updated);
}

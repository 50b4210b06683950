// Stand-in for the Baidu map SDK (a renderer): what the app asks to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay build();
}

// Stand-in for the Baidu location SDK (a device): where location reports go.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu location SDK (a device): the options the app sets; the stand-in keeps them
// and reports the same way whatever they are.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private String coorType;
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean needDeviceDirect;
	private boolean openGps;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}

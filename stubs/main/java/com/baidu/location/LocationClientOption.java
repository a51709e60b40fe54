// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which cannot be had here.
package com.baidu.location;

/** The request options; only the address choice changes what the stand-in reports. */
public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/**
	 * Ignored: fixes keep the device's own coordinates, while the real SDK converts them to this
	 * type.
	 */
	public void setCoorType(String coorType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}

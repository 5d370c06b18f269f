package com.elrorix.midi.util;

import android.hardware.usb.UsbDevice;

/**
 * Names one USB device by its vendor and product id, for devices that do not announce a USB-MIDI
 * streaming interface.
 */
public class DeviceFilter {
	public final int vendorId;
	public final int productId;

	public DeviceFilter(int vendorId, int productId) {
		this.vendorId = vendorId;
		this.productId = productId;
	}

	/**
	 * Both ids must be equal; there is no wildcard, so one filter names one product.
	 */
	public boolean matches(UsbDevice device) {
		return device.getVendorId() == vendorId
				&& device.getProductId() == productId;
	}
}

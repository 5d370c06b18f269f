package com.elrorix.midi.util;

import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.elrorix.midi.device.MidiInDevicer;
import com.elrorix.midi.device.MidiOutDevicer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the MIDI endpoints of a USB device: the bulk endpoints of each USB-MIDI streaming interface
 * (audio class 1, subclass 3), or of every interface of a device that a filter names.
 */
public class UsbMidiDeviceUtils {
	private static final int USB_SUBCLASS_MIDISTREAMING = 3;

	/**
	 * One MidiInDevicer for each bulk IN endpoint. When any is found, the device's permission is
	 * asked for; the answer comes to the permission intent.
	 */
	public static Set<MidiInDevicer> findMidiInputDevices(UsbDevice usbDevice,
			UsbManager manager, PendingIntent permissionIntent,
			List<DeviceFilter> deviceFilters) {
		Set<MidiInDevicer> devices = new LinkedHashSet<MidiInDevicer>();
		for (Map.Entry<UsbEndpoint, UsbInterface> entry : findBulkEndpoints(
				usbDevice, deviceFilters, UsbConstants.USB_DIR_IN).entrySet()) {
			devices.add(new MidiInDevicer(usbDevice, entry.getValue(), entry.getKey()));
		}
		if (devices.size() > 0) {
			manager.requestPermission(usbDevice, permissionIntent);
		}
		return devices;
	}

	/**
	 * One MidiOutDevicer for each bulk OUT endpoint, asking for permission as the input search
	 * does.
	 */
	public static Set<MidiOutDevicer> findMidiOutputDevices(UsbDevice usbDevice,
			UsbManager manager, PendingIntent permissionIntent,
			List<DeviceFilter> deviceFilters) {
		Set<MidiOutDevicer> devices = new LinkedHashSet<MidiOutDevicer>();
		for (Map.Entry<UsbEndpoint, UsbInterface> entry : findBulkEndpoints(
				usbDevice, deviceFilters, UsbConstants.USB_DIR_OUT).entrySet()) {
			devices.add(new MidiOutDevicer(usbDevice, entry.getValue(), entry.getKey()));
		}
		if (devices.size() > 0) {
			manager.requestPermission(usbDevice, permissionIntent);
		}
		return devices;
	}

	private static Map<UsbEndpoint, UsbInterface> findBulkEndpoints(
			UsbDevice usbDevice, List<DeviceFilter> deviceFilters, int direction) {
		boolean filtered = false;
		for (DeviceFilter filter : deviceFilters) {
			filtered |= filter.matches(usbDevice);
		}

		Map<UsbEndpoint, UsbInterface> endpoints = new LinkedHashMap<UsbEndpoint, UsbInterface>();
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			UsbInterface usbInterface = usbDevice.getInterface(i);
			boolean midiStreaming = usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO
					&& usbInterface.getInterfaceSubclass() == USB_SUBCLASS_MIDISTREAMING;
			if (!midiStreaming && !filtered) {
				continue;
			}
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
						&& endpoint.getDirection() == direction) {
					endpoints.put(endpoint, usbInterface);
				}
			}
		}
		return endpoints;
	}

	public static String getProductName(UsbDevice usbDevice,
			UsbDeviceConnection usbDeviceConnection) {
		return usbDevice.getProductName();
	}

	public static String getManufacturerName(UsbDevice usbDevice,
			UsbDeviceConnection usbDeviceConnection) {
		return usbDevice.getManufacturerName();
	}
}

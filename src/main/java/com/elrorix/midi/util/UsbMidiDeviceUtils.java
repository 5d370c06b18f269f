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

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Finds the MIDI endpoints of a USB device: the bulk endpoints of each USB-MIDI streaming interface
 * (audio class 1, subclass 3), or of every interface of a device that a filter names.
 */
public class UsbMidiDeviceUtils {
	/**
	 * The audio-class subclass code of MIDI streaming interfaces; class 1 is
	 * UsbConstants.USB_CLASS_AUDIO.
	 */
	private static final int USB_SUBCLASS_MIDISTREAMING = 3;

	/**
	 * One MidiInDevicer for each bulk IN endpoint. When any is found, the device's permission is
	 * asked for; the answer comes to the permission intent.
	 */
	public static Set<MidiInDevicer> findMidiInputDevices(final UsbDevice usbDevice,
			UsbManager manager, PendingIntent permissionIntent,
			List<DeviceFilter> deviceFilters) {
		return findMidiDevices(usbDevice, manager, permissionIntent,
				deviceFilters, UsbConstants.USB_DIR_IN,
				(usbInterface, endpoint) -> new MidiInDevicer(usbDevice, usbInterface, endpoint));
	}

	/**
	 * One MidiOutDevicer for each bulk OUT endpoint, asking for permission as the input search
	 * does.
	 */
	public static Set<MidiOutDevicer> findMidiOutputDevices(final UsbDevice usbDevice,
			UsbManager manager, PendingIntent permissionIntent,
			List<DeviceFilter> deviceFilters) {
		return findMidiDevices(usbDevice, manager, permissionIntent,
				deviceFilters, UsbConstants.USB_DIR_OUT,
				(usbInterface, endpoint) -> new MidiOutDevicer(usbDevice, usbInterface, endpoint));
	}

	private static <T> Set<T> findMidiDevices(UsbDevice usbDevice,
			UsbManager manager, PendingIntent permissionIntent,
			List<DeviceFilter> deviceFilters, int direction,
			BiFunction<UsbInterface, UsbEndpoint, T> devicer) {
		// A matching filter lets every interface of the device through, audio or not. The list
		// must not be null; an empty one keeps only MIDI streaming interfaces.
		boolean filtered = false;
		for (DeviceFilter filter : deviceFilters) {
			filtered |= filter.matches(usbDevice);
		}

		// Keeps the order found: interfaces by index, then their endpoints by index.
		Set<T> devices = new LinkedHashSet<T>();
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			UsbInterface usbInterface = usbDevice.getInterface(i);
			boolean midiStreaming = usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO
					&& usbInterface.getInterfaceSubclass() == USB_SUBCLASS_MIDISTREAMING;
			if (!midiStreaming && !filtered) {
				continue;
			}
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				// Only bulk endpoints count; interrupt and other endpoint types are skipped.
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
						&& endpoint.getDirection() == direction) {
					devices.add(devicer.apply(usbInterface, endpoint));
				}
			}
		}
		// Permission is asked once per call, whatever the number of endpoints, and never for a
		// device without one. The request is asynchronous, so the devicers come back before the
		// user answers.
		if (devices.size() > 0) {
			manager.requestPermission(usbDevice, permissionIntent);
		}
		return devices;
	}

	public static String getProductName(UsbDevice usbDevice,
			UsbDeviceConnection usbDeviceConnection) {
		// May be null when the device reports no product name.
		return usbDevice.getProductName();
	}

	public static String getManufacturerName(UsbDevice usbDevice,
			UsbDeviceConnection usbDeviceConnection) {
		return usbDevice.getManufacturerName();
	}
}

/*
 * Wraps one bulk OUT endpoint of a USB device and sends each MIDI message to it as a 4-byte
 * USB-MIDI packet. The caller first hands over an opened connection with setUsbDeviceConnection
 * and sets permission, then start claims the interface when asked to claim. Each send blocks for
 * up to 100 ms. stop releases the interface, and DestroyDevice drops every reference.
 */
package com.elrorix.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * Writes USB-MIDI packets to a bulk OUT endpoint.
 */
public class MidiOutDevicer {

	private static final int SEND_TIMEOUT = 100; // ms

	private UsbDevice usbDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mEndpoint;
	private UsbDeviceConnection usbDeviceConnection;
	private boolean permissionGranted;
	private Boolean _isClaim;

	public MidiOutDevicer(UsbDevice device, UsbInterface aInterface,
			UsbEndpoint endpoint) {
		usbDevice = device;
		mInterface = aInterface;
		mEndpoint = endpoint;
	}

	public String getDeviceAddress() {
		return usbDevice.getDeviceName();
	}

	public void setUsbDeviceConnection(
			UsbDeviceConnection usbDeviceConnection, Boolean isClaim) {
		this.usbDeviceConnection = usbDeviceConnection;
		_isClaim = isClaim;
	}

	public void setPermissionGranted(boolean value) {
		permissionGranted = value;
	}

	/**
	 * A connection alone is not enough: permission must also have been set true through
	 * setPermissionGranted.
	 */
	public boolean isOpen() {
		return usbDeviceConnection != null && mEndpoint != null
				&& permissionGranted;
	}

	public void start() {
		// _isClaim is a Boolean, so start, and likewise stop, needs setUsbDeviceConnection to have
		// run first, or unboxing null throws.
		if (_isClaim) {
			usbDeviceConnection.claimInterface(mInterface, true);
		}
	}

	public void stop() {
		if (_isClaim) {
			usbDeviceConnection.releaseInterface(mInterface);
		}
	}

	/**
	 * Afterwards isOpen answers false.
	 */
	public void DestroyDevice() {

		usbDeviceConnection = null;
		usbDevice = null;
		mInterface = null;
		mEndpoint = null;
	}

	/**
	 * Note-on and note-off take the same path; the command value alone decides which message goes
	 * out.
	 */
	public void sendMidiNoteOn(int command, int channel, int note, int velocity) {
		sendMidiMessage(command, channel, note, velocity);
	}

	public void sendMidiNoteOff(int command, int channel, int note, int velocity) {
		sendMidiMessage(command, channel, note, velocity);
	}

	/**
	 * One 4-byte USB-MIDI event: cable 0 with the Code Index Number taken from the command, then
	 * the MIDI message.
	 */
	private void sendMidiMessage(int command, int channel, int data1, int data2) {
		// The command's high nibble becomes the first byte, with cable 0 above it. For example,
		// command 0x90, channel 1, note 60 and velocity 0 give 09 91 3C 00. The second byte is
		// correct only while the command's low nibble is 0 and the channel is 0 to 15.
		byte[] packet = new byte[] { (byte) (command >> 4),
				(byte) (command | channel), (byte) data1, (byte) data2 };
		usbDeviceConnection.bulkTransfer(mEndpoint, packet, packet.length,
				SEND_TIMEOUT);
	}
}

/*
 * Reads one USB MIDI input endpoint on a background thread, decodes USB-MIDI event packets into
 * MidiMessage objects and posts each one as a string to an Android Handler. The caller sets the
 * connection and the claim choice, sets permission, then calls ReadyDeviceInput to start the
 * reader. suspend and resume toggle a flag that the reader checks after each transfer.
 * StopReadyDeviceInput sets the stop flag, releases the interface, wakes a suspended reader and
 * waits for the thread to end. Message timestamps are milliseconds since the first message after
 * the last stop.
 */
package com.elrorix.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Message;

import com.elrorix.midi.usb.MidiMessage;
import com.elrorix.midi.util.UsbMidiDeviceUtils;

import java.util.ArrayList;

public class MidiInDevicer {

	private UsbDevice usbDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mEndpoint;
	private UsbDeviceConnection usbDeviceConnection;
	private Handler _readyDeviceInputHandler;
	private WaiterThread mWaiterThread;
	/**
	 * prev_timestamp is the wall-clock time of the last message and current_timestamp is the
	 * running relative time; StopReadyDeviceInput resets both.
	 */
	private long prev_timestamp = 0;
	private long current_timestamp = 0;
	private boolean permissionGranted;
	/**
	 * Boxed value; if null is passed here, unboxing it in ReadyDeviceInput or StopReadyDeviceInput
	 * throws a NullPointerException.
	 */
	private Boolean _isClaim;

	public MidiInDevicer(UsbDevice device, UsbInterface aInterface,
			UsbEndpoint endpoint) {
		usbDevice = device;
		mInterface = aInterface;
		mEndpoint = endpoint;
	}

	public String getProductName() {
		return UsbMidiDeviceUtils.getProductName(usbDevice, usbDeviceConnection);
	}

	public String getManufacturerName() {
		return UsbMidiDeviceUtils.getManufacturerName(usbDevice,
				usbDeviceConnection);
	}

	public String getDeviceAddress() {
		return usbDevice.getDeviceName();
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	@Deprecated
	public UsbInterface getUsbInterface() {
		return mInterface;
	}

	@Deprecated
	public UsbEndpoint getUsbEndpoint() {
		return mEndpoint;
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
	 * True only when the connection, the endpoint and the permission are all present;
	 * ReadyDeviceInput itself does not check the permission.
	 */
	public boolean isOpen() {
		return usbDeviceConnection != null && mEndpoint != null
				&& permissionGranted;
	}

	public boolean ReadyDeviceInput(Handler handler) {
		_readyDeviceInputHandler = handler;
		boolean flag = true;

		// Returns false without starting a thread, although the handler is still stored.
		if (usbDeviceConnection == null || mEndpoint == null) {
			flag = false;
		} else {
			if (_isClaim) {
				// Passing true asks Android to detach the kernel driver if needed before claiming
				// the interface.
				usbDeviceConnection.claimInterface(mInterface, true);
			}

			mWaiterThread = new WaiterThread();
			mWaiterThread.start();
		}
		return flag;
	}

	/**
	 * Requires that ReadyDeviceInput started a thread; otherwise mWaiterThread is null and the
	 * synchronized block throws.
	 */
	public synchronized void StopReadyDeviceInput() {
		synchronized (mWaiterThread) {
			mWaiterThread.stopFlag = true;
			if (_isClaim) {
				usbDeviceConnection.releaseInterface(mInterface);
			}
			// Wakes a suspended reader so it can see stopFlag; the join loop then waits in 100 ms
			// steps, which can last until the current bulkTransfer returns or times out.
			resume();
			prev_timestamp = 0;
			current_timestamp = 0;
			while (mWaiterThread.isAlive()) {
				try {
					mWaiterThread.join(100);
				} catch (InterruptedException e) {
				}
			}
			// Cleared only after the thread has ended, so the reader cannot post to a null
			// handler.
			_readyDeviceInputHandler = null;
		}
	}

	public void DestroyDevice() {

		// Drops the references only; nothing here closes the connection.
		usbDeviceConnection = null;
		usbDevice = null;
		mInterface = null;
		mEndpoint = null;
	}

	public void suspend() {
		// Takes effect after the current transfer returns; packets read while suspended are
		// discarded.
		synchronized (mWaiterThread.suspendSignal) {
			mWaiterThread.suspendFlag = true;
		}
	}

	public void resume() {
		synchronized (mWaiterThread.suspendSignal) {
			mWaiterThread.suspendFlag = false;
			mWaiterThread.suspendSignal.notifyAll();
		}
	}

	private class WaiterThread extends Thread {
		final Object suspendSignal;
		volatile boolean stopFlag;
		volatile boolean suspendFlag;

		WaiterThread() {
			this.suspendSignal = new Object();
			this.stopFlag = false;
			this.suspendFlag = false;
		}

		public void run() {
			byte[] read;
			byte[] command;
			if (mEndpoint != null) {
				int maxPacketSize = mEndpoint.getMaxPacketSize();
				if (maxPacketSize > 0) {
					command = new byte[maxPacketSize];
					ArrayList<MidiMessage> midiMsgs = new ArrayList();

					while (!stopFlag) {// 循环取数据
						// Blocks for up to 60 seconds; a timeout or error returns a negative
						// count, so no decoding is done for that read.
						final int nBytes = usbDeviceConnection.bulkTransfer(
								mEndpoint, command, command.length, 60000);

						// A packet that arrives while suspended is dropped, and the thread waits
						// up to 100 ms before reading again.
						synchronized (suspendSignal) {
							if (suspendFlag) {
								try {
									suspendSignal.wait(100);
								} catch (InterruptedException e) {
								}
								continue;
							}
						}

						if (nBytes > 0) {// 有数据要读取
							// 每个 USB-MIDI 事件占 4 个字节，低 4 位为 Code Index Number
							// 0x8、0x9、0xB、0xE
							// 占 3个字节，循环累加MIDI事件
							// 0xC
							// 占 2个字节
							// 其它 不处理
							for (int i = 0; i < nBytes; i += 4) {
								// The low 4 bits of the first byte of each 4-byte packet are the
								// Code Index Number, and the cable number in the high bits is
								// ignored; for example, 0x09 0x90 0x3C 0x64 gives CIN 9 and three
								// MIDI bytes.
								int code_Index_Number = command[i] & 0xF;
								int midiBytes = 0;
								// Any CIN not listed, including 0xF, leaves midiBytes at 0, so
								// that packet is skipped.
								switch (code_Index_Number) {
								case 0xF: // This indicates a 1-byte MIDI
									break;
								case 0x8:
								case 0x9:
								case 0xB:
								case 0xE:
									midiBytes = 3;
									break;
								case 0xC:

									midiBytes = 2;
									break;
								}
								if (midiBytes > 0) {
									read = new byte[midiBytes];
									// Copies packet bytes 1 to midiBytes, which are the MIDI
									// status byte and its data.
									for (int copyIndex = 1; copyIndex <= read.length; copyIndex++) {
										read[copyIndex - 1] = command[i
												+ copyIndex];
									}
									if (read[0] >= 0xF0) {
										// REAL Time message
										return;
									}

									// The status byte is stored twice, followed by a zero, the
									// first data byte and the second data byte, which is zero for
									// 2-byte messages such as program change.
									MidiMessage out_midi = new MidiMessage();
									out_midi.data = new byte[5];
									out_midi.data[0] = read[0];
									out_midi.data[1] = read[0];
									out_midi.data[2] = 0;
									out_midi.data[3] = read[1];
									out_midi.data[4] = read.length > 2 ? read[2] : 0;

									long ts = System.currentTimeMillis();
									// The first message gets 0, and each later message adds the
									// gap since the previous one; messages at wall times 1000,
									// 1250 and 1300 get 0, 250 and 300.
									current_timestamp += prev_timestamp == 0 ? 0
											: ts - prev_timestamp;
									out_midi.timestamp = current_timestamp;

									prev_timestamp = ts;
									midiMsgs.add(out_midi);
								}
							}
							// Each message from this transfer is posted in order with what 1, then
							// the list is cleared for the next transfer.
							int count = midiMsgs.size();
							for (int k = 0; k < count; k++) {
								Message message = new Message();
								message.what = 1;
								message.obj = midiMsgs.get(k).toString();
								_readyDeviceInputHandler.sendMessage(message);
							}

							if (count > 0) {
								midiMsgs.clear();
							}
						}
					}
				}
			}
		}
	}

}

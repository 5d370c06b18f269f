/*
 * Finds a USB MIDI input or output among the attached devices, waits for the USB permission
 * broadcast, then opens a connection and hands it to the chosen device wrapper. Permission results
 * are handled only after registerDeviceReceiver has registered the broadcast receiver with a
 * Handler. That Handler then gets each status as a Message: -1 permission denied, 0 detached, 1
 * attached, 2 device opened, 3 permission granted. The flags isFindDevicing, isFindDeviceIn,
 * isFindDeviceOut and permissionGranted are shared by the search methods, the one-second polling
 * timer and the receiver. They decide which direction is opened when permission arrives.
 */
package com.elrorix.midi.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.elrorix.midi.device.MidiInDevicer;
import com.elrorix.midi.device.MidiOutDevicer;
import com.elrorix.midi.util.DeviceFilter;
import com.elrorix.midi.util.UsbMidiDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MidiUsb {
    /**
     * Set by a search to the first matching device; the receiver opens a direction only after its
     * search succeeded.
     */
    public MidiInDevicer curMidiInDevice;
    public MidiOutDevicer curMidiOutDevice;

    /**
     * Passed unchanged to every device search, so entries must be added before a search to affect
     * it.
     */
    public List<DeviceFilter> deviceFilters = new ArrayList<DeviceFilter>();

    protected Context mContext;
    public UsbManager manager;
    public PendingIntent mPermissionIntent;
    /**
     * Input and output can end up holding the same connection object when OpenDevice lets one
     * direction reuse the other's.
     */
    public UsbDeviceConnection mDeviceOutConnection;
    public UsbDeviceConnection mDeviceInConnection;

    /**
     * True from the start of a search until it fails or its device is opened; a search call made
     * while it is true and permission is missing polls instead of scanning.
     */
    protected Boolean isFindDevicing = false;
    /**
     * Mark which direction the receiver opens when permission arrives; OpenDevice clears its
     * direction's flag after a successful open.
     */
    protected Boolean isFindDeviceIn = false;
    protected Boolean isFindDeviceOut = false;

    /**
     * Changed only by OpenDevice: true after a connection is obtained, false when none is; the
     * polling timer waits on it.
     */
    private Boolean permissionGranted = false;

    /**
     * Direction codes; FindMidiDevices treats any value other than IN_DEVICE as output.
     */
    public static final int OUT_DEVICE = 0;
    public static final int IN_DEVICE = 1;

    /**
     * The PendingIntent and the receiver's filter both use this action, which is how the
     * permission result reaches mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private Handler _deviceNewReceiverHandler;

    public MidiUsb(Context context) {
        mContext = context;

        this.manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // Broadcast the system fires with the permission result; it is handed to each device
        // search.
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);

    }

    public boolean FindMidiDevices(int deviceType) {
        if (deviceType == IN_DEVICE) {
            return FindMidiInDevice();
        } else {
            return FindMidiOutDevice();
        }
    }

    /**
     * Returns true and stores curMidiInDevice when some attached device yields a MIDI input. When
     * an earlier search is still waiting for permission, it instead starts the polling timer and
     * returns false without scanning.
     */
    public boolean FindMidiInDevice() {
        // While a search is pending without permission, poll until permission is granted
        if (!isFindDevicing) {
            isFindDevicing = true;
            isFindDeviceIn = false;
        } else {
            if (!permissionGranted) {

                if (findTimer != null) {
                    findTimer.cancel();
                }
                findTimer = new Timer();
                findTimer.schedule(new FindTimerTask(IN_DEVICE), 0, 1000);
                return false;
            }
        }

        // Devices are checked in the map's iteration order, and the scan stops at the first one
        // that yields an input.
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        Boolean find = false;

        while (deviceIterator.hasNext()) {
            UsbDevice currentUsbDevice = deviceIterator.next();

            Set<MidiInDevicer> devices = UsbMidiDeviceUtils.findMidiInputDevices(currentUsbDevice, manager, mPermissionIntent, deviceFilters);

            if (devices.size() > 0) {
                curMidiInDevice = devices.iterator().next();

                isFindDeviceIn = true;
                find = true;
                break;
            }
        }
        // A search that found nothing ends here, so the next call scans again.
        isFindDevicing = find;

        return find;
    }
    /**
     * Same flow as FindMidiInDevice, for output, using curMidiOutDevice and isFindDeviceOut.
     */
    public boolean FindMidiOutDevice() {
        // While a search is pending without permission, poll until permission is granted
        if (!isFindDevicing) {
            isFindDevicing = true;
            isFindDeviceOut = false;
        } else {
            if (!permissionGranted) {

                if (findTimer != null) {
                    findTimer.cancel();
                }
                findTimer = new Timer();
                findTimer.schedule(new FindTimerTask(OUT_DEVICE), 0, 1000);
                return false;
            }
        }

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        Boolean find = false;

        while (deviceIterator.hasNext()) {
            UsbDevice currentUsbDevice = deviceIterator.next();

            Set<MidiOutDevicer> devices = UsbMidiDeviceUtils.findMidiOutputDevices(currentUsbDevice, manager, mPermissionIntent, deviceFilters);

            if (devices.size() > 0) {
                curMidiOutDevice = devices.iterator().next();

                isFindDeviceOut = true;
                find = true;
                break;
            }
        }
        // A search that found nothing ends here, so the next call scans again.
        isFindDevicing = find;

        return find;
    }

    /**
     * Registers mUsbReceiver for permission, attach and detach broadcasts and remembers the
     * handler; a repeat call with the same handler does nothing.
     */
    public void registerDeviceReceiver(Handler handler) {
        // 장치 추가 제거.
        if (_deviceNewReceiverHandler != handler) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);

            mContext.registerReceiver(mUsbReceiver, filter);
            _deviceNewReceiverHandler = handler;
        }
    }
    /**
     * A single shared poller: scheduling a new one cancels any pending poll, including one for the
     * other direction.
     */
    private Timer findTimer = null;

    /**
     * Runs once a second on the Timer's thread and does nothing until permissionGranted turns
     * true. Then it stops the timer, repeats the search and clears isFindDevicing, so the next
     * explicit search starts fresh.
     */
    public class FindTimerTask extends TimerTask {
        private int deviceType = -1;

        public FindTimerTask(int deviceType) {
            this.deviceType = deviceType;
        }

        public void run() {
            if (deviceType == IN_DEVICE) {
                if (permissionGranted) {
                    if (findTimer != null) {
                        findTimer.cancel();
                        findTimer = null;
                    }

                    FindMidiInDevice();
                    // Overrides the true that a successful repeated search leaves behind.
                    isFindDevicing = false;
                }
            } else if (deviceType == OUT_DEVICE) {
                if (permissionGranted) {
                    if (findTimer != null) {
                        findTimer.cancel();
                        findTimer = null;
                    }

                    FindMidiOutDevice();
                    isFindDevicing = false;
                }
            } else {
                if (findTimer != null) {
                    findTimer.cancel();
                    findTimer = null;
                }
            }
        }
    }

    public Boolean hasPermission(UsbDevice usbDevice){
        return manager.hasPermission(usbDevice);
    }

    /**
     * Called from the receiver after permission is granted. It returns false without posting
     * anything when no device was chosen or no connection could be obtained; otherwise it posts
     * what 2 to the handler.
     */
    private Boolean OpenDevice(UsbDevice usbDevice, int deviceType) {
        Message message = new Message();
        message.what = 2;

        if (deviceType == IN_DEVICE) {
            if (curMidiInDevice == null) {
                return false;
            }

            Boolean claim = false;
            // Opens a new connection only when this input is the sole device or sits on a
            // different address than the output; otherwise it reuses the output connection. With no
            // output device, a reply for another device opens nothing.
            if ((curMidiOutDevice == null && curMidiInDevice.getDeviceAddress().equals(usbDevice.getDeviceName())) ||
                    (curMidiOutDevice != null && !curMidiInDevice.getDeviceAddress().equals(curMidiOutDevice.getDeviceAddress()))) {

                mDeviceInConnection = manager.openDevice(usbDevice);
                // claim is true only when this call opened the connection itself, and false when
                // it borrows the output's connection.
                claim = true;
            } else if (mDeviceOutConnection != null) {
                mDeviceInConnection = mDeviceOutConnection;
            }

            // With nothing opened or borrowed, the flag drops to false, which keeps any polling
            // timer waiting.
            if (mDeviceInConnection == null) {
                permissionGranted = false;

                return false;
            }

            // Clearing the search flags makes a later search call rescan instead of poll, and
            // keeps a later broadcast from reopening this direction.
            permissionGranted = true;
            isFindDevicing = false;
            isFindDeviceIn = false;

            curMidiInDevice.setUsbDeviceConnection(mDeviceInConnection, claim);
            curMidiInDevice.setPermissionGranted(permissionGranted);
            message.obj = "backOpenedDeviceInSuccess";
        } else if (deviceType == OUT_DEVICE) {
            if (curMidiOutDevice == null) {
                return false;
            }

            Boolean claim = false;
            if ((curMidiInDevice == null && curMidiOutDevice.getDeviceAddress().equals(usbDevice.getDeviceName())) ||
                    (curMidiInDevice != null && !curMidiOutDevice.getDeviceAddress().equals(curMidiInDevice.getDeviceAddress()))) {
                mDeviceOutConnection = manager.openDevice(usbDevice);
                claim = true;
            } else if (mDeviceInConnection != null) {
                mDeviceOutConnection = mDeviceInConnection;
            }

            if (mDeviceOutConnection == null) {
                permissionGranted = false;

                return false;
            }

            permissionGranted = true;
            isFindDevicing = false;
            isFindDeviceOut = false;

            curMidiOutDevice.setUsbDeviceConnection(mDeviceOutConnection, claim);
            curMidiOutDevice.setPermissionGranted(permissionGranted);
            message.obj = "backOpenedDeviceOutSuccess";
        }

        _deviceNewReceiverHandler.sendMessage(message);

        return true;
    }

    public boolean IsPermissionGranted() {
        return permissionGranted;
    }

    public void setShareDevice(Boolean share) {

    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object, so permission results are handled one at a time.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // The grant is posted (what 3) before opening, and input is opened before
                    // output when both searches are pending.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        Message message = new Message();
                        message.what = 3;
                        message.obj = "permission";
                        _deviceNewReceiverHandler.sendMessage(message);

                        if (isFindDeviceIn) {
                            //##### Open MIDI IN Device
                            OpenDevice(device, IN_DEVICE);
                        }

                        if (isFindDeviceOut) {
                            //##### Open MIDI Out Device
                            OpenDevice(device, OUT_DEVICE);
                        }
                    } else {
                        Message message = new Message();
                        message.what = -1;
                        message.obj = "Connection device faild";
                        _deviceNewReceiverHandler.sendMessage(message);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Message message = new Message();
                message.what = 1;
                message.obj = "midi device attached!";
                _deviceNewReceiverHandler.sendMessage(message);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Message message = new Message();
                message.what = 0;
                message.obj = "midi device detached!";
                _deviceNewReceiverHandler.sendMessage(message);
            }
        }
    };

    /**
     * Destroys both device wrappers, closes the input connection, unregisters the receiver and
     * then kills the whole app process. Both current devices and mDeviceInConnection must be
     * non-null, since each is dereferenced without a check.
     */
    public void DestroyDevice() {
        curMidiInDevice.DestroyDevice();
        curMidiOutDevice.DestroyDevice();

        curMidiInDevice = null;
        curMidiOutDevice = null;

        mDeviceInConnection.close();
        mContext.unregisterReceiver(mUsbReceiver);
        mPermissionIntent.cancel();

        mDeviceInConnection = null;
        manager = null;

        Process.killProcess(Process.myPid());
    }
}

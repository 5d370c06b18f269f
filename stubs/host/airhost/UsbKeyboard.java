// Stand-in for a USB MIDI keyboard and the system's USB side under Robolectric: one USB-MIDI
// streaming interface (class 1, subclass 3) with a bulk IN and a bulk OUT endpoint, a user who
// accepts every permission request, and a connection that hands over the packets that in() queued
// and prints every packet written to it as "usb out <hex bytes>".
package airhost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Static fields tie the pieces together: attach() clears both packet stores and registers a fresh
 * device, in() fills the queue that KeyboardConnection drains on IN reads, and its OUT writes fill
 * received.
 */
public class UsbKeyboard {

    private static final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<byte[]>();
    /** Packets the code sent to the keyboard, as hex. */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    private static UsbDevice device;

    /** A keyboard at that device address, not plugged in. */
    public static UsbDevice build(String deviceName) {
        UsbInterface midiStreaming = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midiStreaming.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, "MIDI", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] { midiStreaming });
        return new UsbDevice.Builder(deviceName, 0x1234, 0x5678, 0, 0, 0, "Stand-in",
                "MIDI Keyboard", "1.0", new UsbConfiguration[] { configuration }, "0001",
                false, false, true, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    public static void attach() {
        toHost.clear();
        received.clear();
        device = build("/dev/bus/usb/001/002");
        usbManager().addOrUpdateUsbDevice(device, false);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public static void detach() {
        usbManager().removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The keyboard sends one 4-byte USB-MIDI packet. */
    public static void in(byte[] packet) {
        toHost.add(packet);
    }

    static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(i == 0 ? "" : " ").append(String.format("%02X", bytes[i]));
        }
        return text.toString();
    }

    /** Answers every permission request as a user who accepts. */
    @Implements(UsbManager.class)
    public static class AcceptingUsbManager extends ShadowUsbManager {

        @Implementation
        protected void requestPermission(UsbDevice usbDevice, PendingIntent pi) {
            // Unlike the real UsbManager, which returns at once and reports the user's answer
            // later, this grants permission and fires the PendingIntent before returning.
            grantPermission(usbDevice);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                        .putExtra(UsbManager.EXTRA_DEVICE, usbDevice)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The keyboard's end of an open connection. */
    @Implements(UsbDeviceConnection.class)
    public static class KeyboardConnection extends ShadowUsbDeviceConnection {
        private volatile boolean released;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            released = false;
            return true;
        }

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface usbInterface) {
            released = true;
            return true;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                String packet = hex(buffer, length);
                received.add(packet);
                System.out.println("usb out " + packet);
                return length;
            }
            try {
                // A timeout of 0 or less gives -1 at once here, unlike Android, where a timeout of
                // 0 means waiting without limit.
                for (int waited = 0; waited < timeout && !released; waited += 10) {
                    byte[] packet = toHost.poll(10, TimeUnit.MILLISECONDS);
                    if (packet != null) {
                        System.arraycopy(packet, 0, buffer, 0, packet.length);
                        return packet.length;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
    }
}

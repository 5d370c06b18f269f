// Plays Adobe AIR's part under Robolectric: loads an extension, gives its context an Activity,
// calls its functions by name and prints what comes back. Run one script with
//   mvn -q test -Dtest=AirHost -Dscript=examples/metronome.txt
// The tests use load, call, waitFor and the USB keyboard the same way.
package airhost;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DecodingSoundPool.class, UsbKeyboard.AcceptingUsbManager.class,
        UsbKeyboard.KeyboardConnection.class })
public class AirHost {

    public FREExtension extension;
    public FREContext context;
    public Map<String, FREFunction> functions;

    @Test
    public void script() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            String[] args = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
            switch (words[0]) {
            case "load":
                load(words[1]);
                break;
            case "call":
                try {
                    System.out.println("call " + words[1] + " -> " + call(words[1], parse(args)));
                } catch (Exception e) {
                    System.out.println("call " + words[1] + " !! " + e);
                }
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "usb":
                usb(words[1], args);
                break;
            case "unload":
                unload();
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
            }
        }
    }

    public void load(String extensionClass) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Like a device's player, each one throws when called in a state that does not allow it.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        extension.initialize();
        // The context type is always empty here, whereas AIR passes the one given to
        // ExtensionContext.createExtensionContext in ActionScript.
        context = extension.createContext("");
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        functions = context.getFunctions();
        idle();
    }

    /** Each argument becomes the ActionScript value of its Java type: Integer, Double, Boolean or String. */
    public FREObject call(String function, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            objects[i] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg)
                    : arg instanceof Boolean ? FREObject.newObject((Boolean) arg)
                    : FREObject.newObject((String) arg);
        }
        FREFunction target = functions.get(function);
        if (target == null) {
            throw new IllegalArgumentException("no function " + function);
        }
        try {
            return target.call(context, objects);
        } finally {
            // Posted main-looper work runs only when the host idles the looper after each call,
            // each usb action and each waitFor step, unlike a device, where the looper runs on its
            // own.
            idle();
        }
    }

    /** Lets real time pass while the main looper runs, its clock advancing with it. */
    public void waitFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    public void usb(String action, String... hexBytes) {
        switch (action) {
        case "attach":
            UsbKeyboard.attach();
            break;
        case "detach":
            UsbKeyboard.detach();
            break;
        case "in":
            byte[] packet = new byte[hexBytes.length];
            for (int i = 0; i < packet.length; i++) {
                packet[i] = (byte) Integer.parseInt(hexBytes[i], 16);
            }
            UsbKeyboard.in(packet);
            break;
        default:
            throw new IllegalArgumentException("unknown usb action: " + action);
        }
        idle();
    }

    public void unload() {
        context.dispose();
        extension.dispose();
    }

    private static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    private static Object[] parse(String[] words) {
        Object[] args = new Object[words.length];
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            args[i] = word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
                    : word.matches("-?\\d+") ? Integer.valueOf(word)
                    : word.matches("-?\\d*\\.\\d+") ? Double.valueOf(word)
                    : word;
        }
        return args;
    }
}

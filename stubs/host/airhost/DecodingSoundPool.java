// Robolectric stand-in for the device's SoundPool decoder: each load reports to the load-complete
// listener on the main looper, as the decoder would, status 0 when the file exists and 1 when not.
package airhost;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class DecodingSoundPool extends ShadowSoundPool {

    @Implementation
    @Override
    protected int load(String path, int priority) {
        // Only file existence sets the status; nothing is decoded.
        int soundId = super.load(path, priority);
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, new File(path).exists()));
        return soundId;
    }
}

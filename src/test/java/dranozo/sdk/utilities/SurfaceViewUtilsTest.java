/*
 * Checks that setVideoFill returns a prepared player that loops and plays, and scales the surface
 * so the video fills its container. It also checks that a null source is logged and still yields a
 * player.
 */
package dranozo.sdk.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SurfaceViewUtilsTest {
    @Test
    public void videoIsPreparedLoopsAndCoversTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout main = new FrameLayout(activity);
        SurfaceView surface = new SurfaceView(activity);
        main.addView(surface);
        activity.setContentView(main);
        File video = File.createTempFile("video", ".mp4");
        // The shadow player never decodes these bytes; it only needs the data source registered
        // below.
        Files.write(video.toPath(), new byte[64]);
        AssetFileDescriptor source = new AssetFileDescriptor(
                ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        // A 1000 ms duration with no preparation delay lets the shadow player prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getFileDescriptor(), 0, 64),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        MediaPlayer player = SurfaceViewUtils.setVideoFill(surface, main, source);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertTrue(shadow.isPrepared());
        // The size is set on the shadow because no real video size is read from the file.
        ReflectionHelpers.setField(shadow, "videoWidth", 1920);
        ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        // This lets whatever setVideoFill posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        // a wide video in a tall view: widened until its height fills the view
        assertEquals(main.getHeight() * 1920f / 1080f / main.getWidth(), surface.getScaleX(), 0.001);
        assertEquals(1f, surface.getScaleY(), 0);
        source.close();
    }

    @Test
    public void nullSourceIsLoggedAndThePlayerStillComesBack() {
        SurfaceView surface = new SurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
        // Here the surface is passed as its own container.
        assertNotNull(SurfaceViewUtils.setVideoFill(surface, surface, null));
        assertTrue(ShadowLog.getLogsForTag("SurfaceViewUtils").stream().anyMatch(log -> log.msg.equals("Source is null")));
    }
}

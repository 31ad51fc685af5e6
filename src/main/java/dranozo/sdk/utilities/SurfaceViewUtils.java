/*
 * Plays a video asset in a loop on a SurfaceView, scaled to fill a main view. setVideoFill
 * prepares a MediaPlayer and replaces one static SurfaceHolder callback that attaches the player
 * to the surface once that surface exists. It also sets a prepared listener that posts fixViewport
 * to the main view. fixViewport starts looping playback and stretches the surface along one axis,
 * posting itself again when the computed scale is rejected. The callback and listener reach the
 * player and views only through soft references.
 */
package dranozo.sdk.utilities;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class SurfaceViewUtils {

    /**
     * Only one callback is tracked across calls; each call removes the previous one from the
     * holder passed in before adding its own.
     */
    private static SurfaceHolder.Callback sCallback;
    private static Log log = new Log("SurfaceViewUtils", false, true, true);


    private static void postViewportFix(SoftReference<View> viewReference, SoftReference<SurfaceView> surfaceViewReference, MediaPlayer mediaPlayer) {
        View view = viewReference.get();
        SurfaceView surfaceView = surfaceViewReference.get();
        // Either may already be cleared by the garbage collector, in which case no fix is posted.
        if (view == null || surfaceView == null) {
            return;
        }
        // Posted to the view's message queue rather than run at once.
        view.post(getFixViewport(surfaceView, view, mediaPlayer));
    }

    private static Runnable getFixViewport(SurfaceView surfaceView, View view, MediaPlayer mediaPlayer) {
        return () -> fixViewport(mediaPlayer, view, surfaceView);
    }

    public static MediaPlayer setVideoFill(SurfaceView surfaceView, View mainView, AssetFileDescriptor source) {

        log.info("Setting video fill");

        surfaceView.setClickable(false);

        log.info("Getting surface holder");
        SurfaceHolder holder = surfaceView.getHolder();

        log.info("Allocating media player");
        MediaPlayer mp = new MediaPlayer();


        try {

            // On a null source or IOException the player is still returned, unprepared, and the
            // error is only logged.
            if (source != null) {
                mp.setDataSource(source.getFileDescriptor(),
                        source.getStartOffset(), source.getLength());
                mp.prepare();
            } else {
                log.error("Source is null");
            }

        } catch (IOException e) {
            log.error("Could not load source", e);
        }

        log.info("Creating soft references");

        SoftReference<SurfaceView> surfaceViewReference = new SoftReference<>(surfaceView);
        SoftReference<MediaPlayer> playerReference = new SoftReference<>(mp);
        SoftReference<View> viewReference = new SoftReference<>(mainView);

        if (sCallback != null) {
            holder.removeCallback(sCallback);
            sCallback = null;
        }

        sCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {

                // If the player has been reclaimed, the surface stays unbound.
                MediaPlayer mediaPlayer = playerReference.get();

                if (mediaPlayer == null) {
                    return;
                }

                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        };

        holder.addCallback(sCallback);

        mp.setOnPreparedListener(x -> postViewportFix(viewReference, surfaceViewReference, x));

        log.info("Done setting video filler");

        return mp;

    }

    private static void fixViewport(MediaPlayer mediaPlayer, View mainView, SurfaceView surfaceView) {
        mediaPlayer.setLooping(true);
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Seeking after start makes playback begin from the first frame.
            mediaPlayer.seekTo(0);
        }

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int viewWidth = mainView.getWidth();
        int viewHeight = mainView.getHeight();
        // calcHeight is the video width scaled to the view height; calcWidth is the video height
        // scaled to the view width. Example: a 1080x1920 view showing 1920x1080 video gives
        // calcHeight = 1920/1080*1920 ≈ 3413 > 1080, so scaleX ≈ 3.16 and scaleY = 1.
        float calcHeight = viewHeight / (float)videoHeight * videoWidth;
        float calcWidth = videoHeight * (viewWidth / (float)videoWidth);
        try {
            if (calcHeight > viewWidth) {
                surfaceView.setScaleX(calcHeight / viewWidth);
                surfaceView.setScaleY(1f);
            } else {
                surfaceView.setScaleX(1f);
                surfaceView.setScaleY(calcWidth / viewHeight);
            }
        } catch (IllegalArgumentException e) {
            android.util.Log.w("Surface View", "Invalid viewport / view size, re-trying");
            mainView.post(getFixViewport(surfaceView, mainView, mediaPlayer));
        }
    }
}

/*
 * Shows one interstitial video in a VideoView and reports how it ends to ElbeLor's listeners.
 * onCreate takes the item and may hold playback until the VideoActivityOpeningHandler decides.
 * When playback completes, the VideoAdListener is told first, then the optional
 * VideoActivityClosingHandler runs before finishing. Cancel, back press and completion all end in
 * finish, which sends onClosedInterstitial once when a placement was loaded.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.ActivityMetadataManager;

/**
 * Plays the "video" of an own interstitial's item, handed over through ActivityMetadataManager
 * under the ref in EXTRA_METADATA_REF.
 */
public class VPVideoActivity extends Activity {
    public static final String EXTRA_METADATA_REF = "com.elbelor.sdk.VPVideoActivity.metadataRef";

    public interface BeforeOpeningHandler {
        void cancelOpeningVideo();

        void continueOpeningVideo();
    }

    public interface BeforeClosingHandler {
        void continueClosing();
    }

    private final ElbeLor vp = ElbeLor.getInstance();
    private VideoView videoView;
    private String placement;
    private String contentSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to ref -1 when the intent lacks the extra.
        PassbackItem item = (PassbackItem) ActivityMetadataManager.popMetadata(VPVideoActivity.class,
                getIntent().getIntExtra(EXTRA_METADATA_REF, -1));
        // Without an item the activity closes at once; placement is still null, so finish reports
        // no close.
        if (item == null) {
            finish();
            return;
        }
        placement = item.getOriginalPlacement();
        contentSeq = item.getExtra(PassbackItem.EXTRA_KEY_CONTENT_SEQ);
        videoView = new VideoView(this);
        setContentView(videoView);
        // On completion, the full watch is reported first, then close runs so a closing handler
        // can hold back the finish.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (vp.getVideoAdListener() != null) {
                    vp.getVideoAdListener().onCompletedWatching(placement, contentSeq);
                }
                close();
            }
        });
        videoView.setVideoURI(Uri.parse(item.getExtra("video")));
        VideoActivityOpeningHandler openingHandler = vp.getVideoActivityOpeningHandler();
        if (openingHandler == null) {
            videoView.start();
            return;
        }
        // Playback waits for the handler: cancel reports position 0 and finishes, continue starts
        // the video.
        openingHandler.handleOpening(placement, new BeforeOpeningHandler() {
            @Override
            public void cancelOpeningVideo() {
                if (vp.getVideoAdListener() != null) {
                    vp.getVideoAdListener().onCanceled(placement, VPVideoActivity.this, 0);
                }
                finish();
            }

            @Override
            public void continueOpeningVideo() {
                videoView.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only a back press during playback reports an abort, with position and duration in
        // milliseconds; otherwise it just finishes.
        if (videoView != null && videoView.isPlaying() && vp.getVideoAdListener() != null) {
            vp.getVideoAdListener().onAborted(placement, videoView.getCurrentPosition(), videoView.getDuration());
        }
        finish();
    }

    private void close() {
        VideoActivityClosingHandler closingHandler = vp.getVideoActivityClosingHandler();
        if (closingHandler == null) {
            finish();
            return;
        }
        // The handler gets the position at completion; the activity stays open until it calls
        // continueClosing.
        closingHandler.handleClosing(placement, contentSeq, videoView.getCurrentPosition(), new BeforeClosingHandler() {
            @Override
            public void continueClosing() {
                finish();
            }
        });
    }

    /** Reports the close once, on the first finish. */
    @Override
    public void finish() {
        // Read before super.finish, which makes isFinishing true; a later finish, such as
        // continueClosing after a back press, therefore reports nothing.
        boolean closing = !isFinishing() && placement != null;
        super.finish();
        if (closing && vp.getListener() != null) {
            vp.getListener().onClosedInterstitial(vp, placement);
        }
    }
}

/*
 * Opens the "video" placement through the binder, then either completes the video, presses back
 * mid-play, or cancels before opening. Each test then checks the resulting Unity messages and the
 * VideoView's state. openVideo relies on call's settle to start the video activity as
 * UnityHostExample.foreground and finds the view as the first child of its content.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;

public class VideoTest extends HostTest {
    private static VideoView openVideo() throws Exception {
        UnityHostExample.call("openInterstitial video");
        return (VideoView) ((ViewGroup) UnityHostExample.foreground.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void completionReportsContentSeqThenCloses() throws Exception {
        // onCompletion is invoked directly rather than through call, so settle must be run by hand
        // to let the messages and finishing happen.
        shadowOf(openVideo()).getOnCompletionListener().onCompletion(null);
        UnityHostExample.settle();
        // Order matters: the completion message must come before the close message, and the two
        // must be the last lines sent.
        assertTrue(messages().endsWith("{\"handlerKey\":\"OnVideoCompletedWatching\",\"placement\":\"video\",\"contentSeq\":\"42\"}\n"
                + "ElbeLorManager.HandleNativeEvent {\"handlerKey\":\"OnCloseInterstitial\",\"placement\":\"video\"}"));
        assertTrue(UnityHostExample.foreground.isFinishing());
    }

    @Test
    public void backWhilePlayingAborts() throws Exception {
        VideoView video = openVideo();
        assertTrue(video.isPlaying());
        // The shadow's duration and the seek make the abort message report position 12000 of
        // 30000.
        shadowOf(video).setDuration(30000);
        video.seekTo(12000);
        UnityHostExample.call("!back");
        assertSent("{\"handlerKey\":\"OnVideoAborted\",\"placement\":\"video\",\"position\":12000,\"duration\":30000}",
                "\"OnCloseInterstitial\",\"placement\":\"video\"");
    }

    @Test
    public void cancelFromUnityBeforeOpeningContinuesCancels() throws Exception {
        // Unity's cancel is posted while the binder handles the opening, ahead of its own continue.
        ElbeLor.getInstance().setVideoActivityOpeningHandler(new VideoActivityOpeningHandler() {
            @Override
            public void handleOpening(String placement, VPVideoActivity.BeforeOpeningHandler openingHandler) {
                binder.cancelOpeningVideo();
                binder.handleOpening(placement, openingHandler);
            }
        });
        VideoView video = openVideo();
        assertSent("{\"handlerKey\":\"OnVideoCanceled\",\"placement\":\"video\",\"reason\":0}");
        assertFalse(messages().contains("OnVideoAborted"));
        assertFalse(video.isPlaying());
    }
}

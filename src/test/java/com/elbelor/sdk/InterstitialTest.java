/*
 * Robolectric tests for interstitials and banners across adapters: caching and opening, passing on
 * after a no-fill, failure reports, the SDK's own reward interstitial, and the targeting sent with
 * Google requests. Setting the "ads.nofill" system property to a unit name gives that unit no
 * fill, which drives the passback paths.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class InterstitialTest extends HostTest {
    private static void call(String line) throws Exception {
        UnityHostExample.call(line);
    }

    @Test
    public void googleInterstitialIsCachedThenOpenedAndClosed() throws Exception {
        call("cacheInterstitial google");
        assertSent("\"OnCacheInterstitial\",\"placement\":\"google\"");
        // Caching registers the placement, so the binder reports it as cached until it is opened.
        assertTrue(binder.hasCachedInterstitial("google"));
        call("openInterstitial google");
        call("!click positive");
        assertSent("\"OnCloseInterstitial\",\"placement\":\"google\"");
        // Opening consumes the cached ad, so the placement is no longer cached after the close.
        assertFalse(binder.hasCachedInterstitial("google"));
    }

    @Test
    public void failingFirstItemPassesOnToTheNext() throws Exception {
        System.setProperty("ads.nofill", "nofill-unit");
        call("openInterstitial passback");
        // The open is still reported although the first item gets no fill; clicking then shows
        // that the next item requests to open its URL.
        assertSent("\"OnOpenInterstitial\",\"placement\":\"passback\"");
        call("!click positive");
        assertSent("\"OnRequestOpenUrl\",\"placement\":\"passback\",\"url\":\"https:\\/\\/games.example\\/new\"");

        call("cacheInterstitial chain");
        assertSent("\"OnCacheInterstitial\",\"placement\":\"chain\"");
    }

    @Test
    public void noFillAndEmptyAnswerFail() throws Exception {
        System.setProperty("ads.nofill", "nofill-unit");
        call("cacheInterstitial nofill");
        call("openInterstitial none");
        // The failed cache and the failed open both report the empty-interstitial error message.
        assertSent("\"OnFailToCacheInterstitial\",\"placement\":\"nofill\",\"error\":\"" + Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage(),
                "\"OnFailToOpenInterstitial\",\"placement\":\"none\",\"error\":\"" + Error.ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
    }

    @Test
    public void ownInterstitialRequestsRewardsThenCloses() throws Exception {
        call("cacheInterstitial reward");
        call("openInterstitial reward");
        call("!click positive");
        // Parts are checked for presence, not order; the reward JSON keeps quantity as a number
        // and carries the campaign id through.
        assertSent("\"OnCacheInterstitial\",\"placement\":\"reward\"", "\"OnOpenInterstitial\",\"placement\":\"reward\"",
                "{\"handlerKey\":\"OnRequestRewards\",\"rewards\":[{\"name\":\"gem\",\"quantity\":10,\"campaignId\":\"winter-1\"}],\"placement\":\"reward\"}",
                "\"OnCloseInterstitial\",\"placement\":\"reward\"");
    }

    @Test
    public void googleBannerWithoutFillPassesOnToTheNextUnitInTheSameActivity() {
        System.setProperty("ads.nofill", "nofill-unit");
        // Collects the prepared container from the listener, because the hand-off to the next item
        // is posted to the main looper.
        final ArrayList<AdContainer> prepared = new ArrayList<>();
        AdDimension banner = new AdDimension(320, 50);
        // Calls the Google adapter directly with a two-item chain: the no-fill unit first, then a
        // unit that fills.
        PassbackItem first = new PassbackItem(AdAdapterSelector.getInstance().getAdAdapter("googleadx"), "nofill-unit", banner);
        PassbackItem item = new PassbackItem(first.getAdAdapter(), "google-banner-unit", banner);
        first.getAdAdapter().requestAd(new AdRequestOptions(activity, "banner", banner, new AdListener() {
            @Override
            public void adPrepared(AdContainer adContainer) {
                prepared.add(adContainer);
            }

            @Override
            public void adNotFound() {
            }
        }), first, new ArrayList<>(Arrays.asList(item)));
        // Runs the posted hand-off to the second item; without it, nothing has been prepared yet.
        UnityHostExample.settle();

        VPAdView adView = new VPAdView(activity);
        // Adding the representer's view must place a Google AdView as the VPAdView's first child.
        prepared.get(0).getAds().get(0).getAdViewRepresenter().addViewToParent(adView, null);
        assertTrue(adView.getChildAt(0) instanceof AdView);
        // The height matches the 50 of the requested 320x50 dimension.
        assertEquals(50, prepared.get(0).getAds().get(0).getAdViewRepresenter().getHeight());
    }

    @Test
    public void requestCarriesGenderAndBirthdayOnlyWhenWellFormed() throws Exception {
        // The birthday is yyyyMMdd text, so "19900415" becomes 15 April 1990, and "m" maps to
        // male.
        call("setUserInfo {\"gender\":\"m\",\"birthday\":\"19900415\"}");
        call("openInterstitial banner");
        // lastLoaded holds the request built for the interstitial just opened.
        assertEquals(AdRequest.GENDER_MALE, AdRequest.lastLoaded.getGender());
        assertEquals(new GregorianCalendar(1990, Calendar.APRIL, 15).getTime(), AdRequest.lastLoaded.getBirthday());
        // Closes the first interstitial before the second open.
        call("!click positive");

        // The unknown gender "x" and the five-digit birthday are dropped: gender falls back to
        // unknown and no birthday is set.
        call("setUserInfo {\"gender\":\"x\",\"birthday\":\"19904\"}");
        call("openInterstitial banner");
        assertEquals(AdRequest.GENDER_UNKNOWN, AdRequest.lastLoaded.getGender());
        assertNull(AdRequest.lastLoaded.getBirthday());
    }
}

/*
 * Robolectric tests for conversions, for event tracking with user info, and for the offerwall with
 * points, checked through server requests and the messages sent to Unity. The offerwall test shows
 * the order the SDK needs. Before initOfferwall, opening the wall and getting or using points fail
 * without any request. After it, these calls reach the server and follow the balance.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConversionOfferwallTest extends HostTest {
    @Test
    public void conversionWithPlacementIsReported() throws Exception {
        UnityHostExample.call("joinComplete");
        UnityHostExample.call("missionComplete");
        assertTrue(requests().contains("\"type\":\"mission\""));
        // The whole message log must equal this one line, so joinComplete sends nothing to Unity.
        assertEquals("ElbeLorManager.HandleNativeEvent {\"handlerKey\":\"OnCompleteConversion\",\"placement\":\"welcome\"}", messages());
    }

    @Test
    public void eventCarriesUserInfoAndMalformedInfoChangesNothing() throws Exception {
        UnityHostExample.call("setUserId player-9");
        UnityHostExample.call("setUserInfo {\"gender\":\"F\"}");
        // This text is not JSON, so the call must leave the gender "F" set just before it.
        UnityHostExample.call("setUserInfo gender=M");
        UnityHostExample.call("setUserLevel 4");
        UnityHostExample.call("trackEventDouble score 15");
        // The first request after setup is the event, and it carries everything set before it; the
        // level 4 goes out as the string "4.0" and the score as the number 15.
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("event ") && request.contains("\"userId\":\"player-9\"")
                && request.contains("\"gender\":\"F\"") && request.contains("\"level\":\"4.0\"") && request.contains("\"value\":15"));
    }

    @Test
    public void offerwallAndPointsNeedInitThenFollowTheBalance() throws Exception {
        UnityHostExample.call("openOfferwall");
        UnityHostExample.call("getPoint");
        UnityHostExample.call("usePoint 1");
        // No request was made, so these failures are decided on the device; val 0 in
        // OnOfferwallClosed means the wall was not initialized.
        assertEquals(0, server.requests.size());
        assertSent("{\"handlerKey\":\"OnOfferwallClosed\",\"val\":0}", "OnFailedToGetPoint", "OnFailedToUsePoint");
        UnityPlayer.messages.clear();

        // Initializing with a user id enables the wall, whose list is an AlertDialog with an offer
        // as its second item.
        UnityHostExample.call("initOfferwall player-1");
        UnityHostExample.call("openOfferwall");
        ShadowAlertDialog offerwall = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Reach level 5 in Game B", offerwall.getItems()[1]);
        offerwall.clickOnItem(1);
        // Choosing an offer starts an activity on that offer's URL.
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://games.example/b"), offer.getData());
        UnityHostExample.settle();
        UnityHostExample.call("getPoint");
        UnityHostExample.call("usePoint 30");
        // Balance trace: 100 is reported, using 30 leaves 70, and then 500 exceeds 70 and fails
        // with "not enough points".
        UnityHostExample.call("usePoint 500");
        assertEquals("{\"handlerKey\":\"OnOfferwallInited\"}\n{\"handlerKey\":\"OnOfferwallClosed\",\"val\":1}\n"
                + "{\"handlerKey\":\"OnGetPoint\",\"point\":100,\"msg\":\"winter\"}\n{\"handlerKey\":\"OnUsePoint\",\"point\":70,\"msg\":\"winter\"}\n"
                + "{\"handlerKey\":\"OnFailedToUsePoint\",\"msg\":\"not enough points\"}", messages().replace("ElbeLorManager.HandleNativeEvent ", ""));
    }
}

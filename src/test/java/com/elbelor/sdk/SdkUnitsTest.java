/*
 * Runs unit checks under Robolectric, with no shared setup. They cover how PassbackItem derives
 * its effective size, filters its extras and judges validity, how ActivityMetadataManager numbers
 * entries per class and hands each one back once, and which toasts StatisticeUtils.baZhangSDK
 * shows. The metadata test compares indices against the first one it gets, so it does not depend
 * on a starting value.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.ActivityMetadataManager;
import com.example.census.StatisticeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkUnitsTest {
    @Test
    public void passbackItemSizeExtrasAndValidity() {
        PassbackItem item = new PassbackItem(AdAdapterSelector.getInstance().getAdAdapter("googleadx"), "unit", new AdDimension(300, 250));
        assertEquals(300, item.getEffectiveWidth());
        // A suggested height is expected to override the dimension's height: 250 from the
        // AdDimension becomes 90.
        item.setSuggestedHeight(90);
        assertEquals(90, item.getEffectiveHeight());
        // An item built without a dimension is expected to report width 0.
        assertEquals(0, new PassbackItem().getEffectiveWidth());

        // An empty key and a null value are both expected to be dropped, so getExtras stays null
        // after these two calls.
        item.putExtra("", "x");
        item.putExtra("k", null);
        assertNull(item.getExtras());
        item.putExtra("k", "v");
        assertEquals("v", item.getExtra("k"));
        assertNull(item.getExtra(null));

        assertTrue(item.isValid());
        // An empty placement alone is enough to make an otherwise valid item invalid.
        item.setPlacement("");
        assertFalse(item.isValid());
        assertFalse(new PassbackItem().isValid());
    }

    @Test(expected = Exception.class)
    public void passbackItemRefusesAnUnknownProvider() throws Exception {
        // The provider is named by a string here; an unknown name is expected to throw from the
        // constructor.
        new PassbackItem("unknown", "unit", new AdDimension(320, 50));
    }

    @Test
    public void metadataRefsCountPerClassAndPopOnce() {
        // Two puts for the same class get consecutive indices. Activity with a null value expects
        // -1, and a class with no earlier puts starts at 0, so indices are counted per class.
        int first = ActivityMetadataManager.putMetadata(VPVideoActivity.class, "a");
        assertEquals(first + 1, ActivityMetadataManager.putMetadata(VPVideoActivity.class, "b"));
        assertEquals(-1, ActivityMetadataManager.putMetadata(Activity.class, null));
        assertEquals(0, ActivityMetadataManager.putMetadata(SdkUnitsTest.class, "c"));
        // Popping returns the stored value once; a second pop at the same index gives null.
        assertEquals("a", ActivityMetadataManager.popMetadata(VPVideoActivity.class, first));
        assertNull(ActivityMetadataManager.popMetadata(VPVideoActivity.class, first));
    }

    @Test
    public void baZhangSdkShowsItsToast() {
        StatisticeUtils.baZhangSDK(Robolectric.buildActivity(Activity.class).setup().get());
        // The call is expected to show two toasts, and the later one must contain "games.example".
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("games.example"));
    }
}

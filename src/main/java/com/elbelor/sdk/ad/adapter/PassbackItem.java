package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for an item of Passback.
 */
public final class PassbackItem {

	/**
	 * Key of extra data for current showing content's sequence
	 */
	public static final String EXTRA_KEY_CONTENT_SEQ = "contentSeq";

	/**
	 * Ad Adapter to fill this Passback item
	 */
	private AdAdapter adAdapter;

	/**
	 * Ad dimension of this passback item
	 */
	private AdDimension adDimension;

	/**
	 * Click Ask for this passback item
	 */
	private String clickAsk;

	/**
	 * Suggested width; overrides the width of the ad dimension when not zero.
	 */
	private int suggestedWidth;

	/**
	 * Suggested height; overrides the height of the ad dimension when not zero.
	 */
	private int suggestedHeight;

	/**
	 * Placement for this passback item
	 */
	private String placement;

	/**
	 * Original Placement
	 */
	private String originalPlacement;

	/**
	 * Extra data
	 */
	private Map<String, String> extras;

	/**
	 * Flag that whether testing is or not
	 */
	private boolean testing;

	/**
	 * Flag that whether children is directed to or not
	 */
	private boolean childrenDirected;

	/**
	 * Not valid until an adapter, a placement and a dimension are set.
	 */
	public PassbackItem() {
	}

	public PassbackItem(AdAdapter adAdapter, String placement, AdDimension adDimension) {
		this.adAdapter = adAdapter;
		this.placement = placement;
		// Starts equal to the placement. setPlacement leaves it unchanged, and the adapters key
		// their interstitials and callbacks by it.
		this.originalPlacement = placement;
		this.adDimension = adDimension;
	}

	/**
	 * Throws rather than building an item with no adapter.
	 */
	public PassbackItem(String provider, String placement, AdDimension adDimension) throws Exception {
		this.adAdapter = AdAdapterSelector.getInstance().getAdAdapter(provider);
		if (adAdapter == null) {
			throw new Exception("Provider '" + provider + "' is not supported.");
		}

		this.placement = placement;
		this.originalPlacement = placement;
		this.adDimension = adDimension;
	}

	public AdAdapter getAdAdapter() {
		return adAdapter;
	}

	public AdDimension getAdDimension() {
		return adDimension;
	}

	public String getClickAsk() {
		return clickAsk;
	}

	/**
	 * A non-zero suggested height wins. Otherwise the dimension's height is used, or 0 without a
	 * dimension. For example, suggested 0 with a dimension of height 250 gives 250.
	 */
	public int getEffectiveHeight() {
		return suggestedHeight != 0 ? suggestedHeight
				: adDimension == null ? 0 : adDimension.getPlacementHeight();
	}

	public int getEffectiveWidth() {
		return suggestedWidth != 0 ? suggestedWidth
				: adDimension == null ? 0 : adDimension.getPlacementWidth();
	}

	/**
	 * Null for an empty key or when nothing has been put.
	 */
	public String getExtra(String key) {
		return (StringUtils.isEmpty(key) || extras == null) ? null : extras.get(key);
	}

	public Map<String, String> getExtras() {
		return extras;
	}

	public String getOriginalPlacement() {
		return originalPlacement;
	}

	public String getPlacement() {
		return placement;
	}

	public boolean isChildrenDirected() {
		return childrenDirected;
	}

	public boolean isTesting() {
		return testing;
	}

	/**
	 * Original placement and size are not checked.
	 */
	public boolean isValid() {
		return (adAdapter != null
				&& StringUtils.isNotEmpty(placement)
				&& adDimension != null);
	}

	/**
	 * Empty keys and null values are ignored; the map is created on the first accepted put.
	 */
	public void putExtra(String key, String value) {
		if (!StringUtils.isEmpty(key) && value != null) {
			if (extras == null) {
				extras = new HashMap<>();
			}
			extras.put(key, value);
		}
	}

	public void setAdAdapter(AdAdapter adAdapter) {
		this.adAdapter = adAdapter;
	}

	public void setAdDimension(AdDimension adDimension) {
		this.adDimension = adDimension;
	}

	public void setChildrenDirected(boolean childrenDirected) {
		this.childrenDirected = childrenDirected;
	}

	public void setClickAsk(String clickAsk) {
		this.clickAsk = clickAsk;
	}

	public void setOriginalPlacement(String originalPlacement) {
		this.originalPlacement = originalPlacement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public void setSuggestedHeight(int suggestedHeight) {
		this.suggestedHeight = suggestedHeight;
	}

	public void setSuggestedWidth(int suggestedWidth) {
		this.suggestedWidth = suggestedWidth;
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

}

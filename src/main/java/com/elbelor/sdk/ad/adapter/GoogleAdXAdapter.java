/*
 * Adapts Google Mobile Ads interstitials and banners to the SDK's adapter interface, turning
 * Google load, fail and close callbacks into ElbeLor and AdListener calls. Interstitials live in a
 * map keyed by original placement from the start of their load until a failure or close removes
 * them. cacheInterstitial, openInterstitial and requestAd each re-post themselves to the main
 * looper when called from another thread, so the map, the banner context list and the Google
 * objects are only used on the main thread. When a load fails and passback items remain, the
 * matching *Next method is called. Otherwise the failure is reported to the listener.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLor.ElbeLorListener;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleAdXAdapter extends AdAdapter {

	/**
	 * Maps an original placement to its interstitial; a present key means a load is in flight or
	 * an ad is ready, and cacheInterstitial, openInterstitial and hasCachedInterstitial all depend
	 * on this.
	 */
	private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
	/**
	 * Contexts whose banner is loading or showing, held weakly so an Activity is not kept alive; a
	 * collected entry returns null and so never matches a live context.
	 */
	private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

	private void addHoldedBannerContext(Context context) {
		bannerContextList.add(new WeakReference<>(context));
	}

	private void cleanUp(final String originalPlacement) {
		interstitialAdMap.remove(originalPlacement);
	}

	/**
	 * Compares with == (identity), so two different Activity instances never block each other.
	 */
	private boolean existsHoldedBannerContext(Context context) {
		for (final WeakReference<Context> weakContext : bannerContextList) {
			if (weakContext.get() == context) {
				return true;
			}
		}
		return false;
	}

	@NonNull
	private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem currentItem) {
		AdRequest.Builder builder = new AdRequest.Builder();

		Map<String, String> userInfo = ElbeLor.getUserInfo();
		if (userInfo != null) {
			String gender = userInfo.get(ElbeLor.KEY_USER_INFO_GENDER);
			if (StringUtils.isSameIgnoreCase(gender, "M")) {
				builder.setGender(AdRequest.GENDER_MALE);
			} else if (StringUtils.isSameIgnoreCase(gender, "F")) {
				builder.setGender(AdRequest.GENDER_FEMALE);
			} else {
				builder.setGender(AdRequest.GENDER_UNKNOWN);
			}

			String birthday = userInfo.get(ElbeLor.KEY_USER_INFO_BIRTHDAY);
			// The greedy year group backtracks so the last four digits are month and day:
			// "19900315" gives year 1990, month 3, day 15. A value with any non-digit fails
			// matches() and sets no birthday.
			if (StringUtils.isNotEmpty(birthday) && birthday.length() >= 6) {
				// Splits the birthday into year, two-digit month and two-digit day.
				Pattern pattern = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
				Matcher matcher = pattern.matcher(birthday);
				if (matcher.matches()) {
					int year = Integer.parseInt(matcher.group(1));
					int month = Integer.parseInt(matcher.group(2));
					int date = Integer.parseInt(matcher.group(3));

					// GregorianCalendar months are zero-based.
					GregorianCalendar greg = new GregorianCalendar(year, month - 1, date);
					builder.setBirthday(greg.getTime());
				}
			}
		}

		builder.tagForChildDirectedTreatment(currentItem.isChildrenDirected());

		return builder;
	}

	/**
	 * The break is required: removing from the ArrayList inside a for-each and then continuing
	 * would throw ConcurrentModificationException. Only the first matching entry is removed.
	 */
	private void removeHoldedBannerContext(Context context) {
		for (final WeakReference<Context> weakContext : bannerContextList) {
			if (weakContext.get() == context) {
				bannerContextList.remove(weakContext);
				break;
			}
		}
	}

	@Override
	public void cacheInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
		if (!SdkUtils.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cacheInterstitial(activity, currentItem, passbackItems);
				}
			});
		} else {
			final String placement = currentItem.getPlacement();
			final String originalPlacement = currentItem.getOriginalPlacement();

			// A placement already tracked returns without starting a second load and without any
			// callback.
			if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
				return;
			}

			final InterstitialAd interstitialAd = new InterstitialAd(activity);

			// The entry is stored before loadAd so that a repeat call made during the load hits
			// the guard above.
			interstitialAdMap.put(originalPlacement, interstitialAd);
			interstitialAd.setAdUnitId(placement);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						// NO_FILL with no passback left reports the SDK's empty-interstitial
						// message. Any other code with no passback left reports "Google AdX Error
						// Code : " plus the number, e.g. 0 becomes "Google AdX Error Code : 0".
						if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
							try {
								listener.onFailedToCacheInterstitial(vp, originalPlacement, ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
							} catch (Exception ignored) {
							}
						} else {
							if (passbackItems.isEmpty()) {
								try {
									listener.onFailedToCacheInterstitial(vp, originalPlacement, "Google AdX Error Code : " + errorCode);
								} catch (Exception ignored) {
								}
							} else {
								cacheInterstitialNext(activity, passbackItems);
							}
						}
					}

					// Removing the entry lets a later call for this placement start a fresh load.
					cleanUp(originalPlacement);
				}

				@Override
				public void onAdLoaded() {
					// Registers this adapter so the selector can route a later open of this
					// placement here.
					AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);

					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						try {
							listener.onCachedInterstitial(vp, originalPlacement);
						} catch (Exception ignored) {
						}
					}
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdClosed() {
					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						try {
							listener.onClosedInterstitial(vp, originalPlacement);
						} catch (Exception ignored) {
						}
					}

					// A shown ad is removed on close, so the next cacheInterstitial for the
					// placement creates and loads a new InterstitialAd.
					cleanUp(originalPlacement);
				}
			});
			interstitialAd.loadAd(getDefaultAdRequestBuilder(currentItem).build());
		}
	}

	@Override
	public boolean hasCachedInterstitial(String originalPlacement) {
		// Returns false while a load is still in flight, because isLoaded() is false until
		// onAdLoaded.
		return (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement) && interstitialAdMap.get(originalPlacement).isLoaded());
	}

	@Override
	public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
		if (!SdkUtils.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					openInterstitial(activity, currentItem, passbackItems);
				}
			});
		} else {
			final String placement = currentItem.getPlacement();
			final String originalPlacement = currentItem.getOriginalPlacement();

			if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
				InterstitialAd interstitialAd = interstitialAdMap.get(originalPlacement);
				if (interstitialAd != null) {
					// An ad that is not loaded yet is still being loaded.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}
					return;
				}
			}

			final InterstitialAd interstitialAd = new InterstitialAd(activity);

			interstitialAdMap.put(originalPlacement, interstitialAd);
			interstitialAd.setAdUnitId(placement);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
							try {
								listener.onFailedToOpenInterstitial(vp, originalPlacement, ErrorCode.VPErrorTypeEmptyInterstitial.getErrorMessage());
							} catch (Exception ignored) {
							}
						} else {
							if (passbackItems.isEmpty()) {
								try {
									listener.onFailedToOpenInterstitial(vp, originalPlacement, "Google AdX Error Code : " + errorCode);
								} catch (Exception ignored) {
								}
							} else {
								// With passback items left, the next item is tried instead of
								// reporting, regardless of the error code.
								openInterstitialNext(activity, passbackItems);
							}
						}
					}

					cleanUp(originalPlacement);
				}

				@Override
				public void onAdLoaded() {
					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						try {
							listener.onReadyToOpenInterstitial(vp, originalPlacement);
						} catch (Exception ignored) {
						}
					}

					// Shown straight after the ready callback; this path never goes through
					// AdAdapterSelector.
					interstitialAd.show();
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdClosed() {
					final ElbeLor vp = ElbeLor.getInstance();
					final ElbeLorListener listener = vp.getListener();
					if (listener != null) {
						try {
							listener.onClosedInterstitial(vp, originalPlacement);
						} catch (Exception ignored) {
						}
					}

					cleanUp(originalPlacement);
				}
			});
			interstitialAd.loadAd(getDefaultAdRequestBuilder(currentItem).build());
		}
	}

	@Override
	public void requestAd(final AdRequestOptions options, final PassbackItem currentItem, @NonNull final List<PassbackItem> passbackItems) {
		if (!SdkUtils.isMainThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					requestAd(options, currentItem, passbackItems);
				}
			});
		} else {
			if (existsHoldedBannerContext(options.getContext())) {
				// Already the banner for the same context(Activity) is being loaded.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (passbackItems.isEmpty()) {
							final com.elbelor.sdk.AdListener listener = options.getListener();
							if (listener != null) {
								listener.adNotFound();
							}
						} else {
							requestAdNext(options, passbackItems);
						}
					}
				});
				return;
			}

			// Hold the Context(Activity) for the prevent to load banner for the same Context(Activity) at the same time.
			addHoldedBannerContext(options.getContext());

			// Creates an ad size.
			AdSize adSize;
			// Standard sizes map to Google constants, e.g. 300x250 becomes MEDIUM_RECTANGLE. Any
			// other pair, such as 320x480, becomes a custom AdSize from the effective size, where
			// a suggested width or height takes precedence over the dimension.
			if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
				adSize = AdSize.BANNER;
			} else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
				adSize = AdSize.LARGE_BANNER;
			} else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
				adSize = AdSize.MEDIUM_RECTANGLE;
			} else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
				adSize = AdSize.LEADERBOARD;
			} else {
				adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
			}

			// The Ad is only handed out through adPrepared; the representer set below is what
			// links it to this AdView.
			final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());
			final AdView adView = new AdView(options.getContext());
			adView.setAdSize(adSize);
			adView.setAdUnitId(currentItem.getPlacement());
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					final com.elbelor.sdk.AdListener listener = options.getListener();
					if (listener != null) {
						List<Ad> adList = new ArrayList<>();
						adList.add(googleAd);
						AdContainer adContainer = new AdContainer(options.getPlacement(), adList);
						// The container holds exactly this one ad under the requested placement.
						listener.adPrepared(adContainer);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Any failure with no passback left ends in adNotFound; otherwise the next
					// item is tried.
					// The failed view is never shown, so its hold and the view go.
					removeHoldedBannerContext(options.getContext());
					adView.destroy();
					if (errorCode == AdRequest.ERROR_CODE_NO_FILL && passbackItems.isEmpty()) {
						final com.elbelor.sdk.AdListener listener = options.getListener();
						if (listener != null) {
							listener.adNotFound();
						}
					} else {
						if (passbackItems.isEmpty()) {
							final com.elbelor.sdk.AdListener listener = options.getListener();
							if (listener != null) {
								listener.adNotFound();
							}
						} else {
							requestAdNext(options, passbackItems);
						}
					}
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdClosed() {
					// Releases the hold so another banner can load for this context.
					removeHoldedBannerContext(options.getContext());
				}
			});
			googleAd.setAdViewRepresenter(new AdViewRepresenter() {
				// Held weakly, so every method below becomes a no-op, or returns 0, once the view
				// is collected.
				private WeakReference<AdView> viewRef = new WeakReference<>(adView);
				private VPAdView.Listener listener;

				@Override
				public void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

					if (viewRef.get() != null) {
						vpAdView.addView(viewRef.get(), params);
					}

					// The listener is kept for getAdViewListener and for onClosed in destroy.
					// onLoaded fires even when the view has already been collected.
					this.listener = listener;
					if (listener != null) {
						listener.onLoaded();
					}
				}

				@Override
				public void destroy() {
					if (viewRef.get() != null) {
						// The AdView was built with options.getContext(), so its own context finds
						// the same hold entry that requestAd added.
						removeHoldedBannerContext(viewRef.get().getContext());

						viewRef.get().destroy();
					}

					if (listener != null) {
						listener.onClosed();
					}
				}

				@Override
				public VPAdView.Listener getAdViewListener() {
					return listener;
				}

				@Override
				public int getHeight() {
					// AdSize dimensions in dp, e.g. 50 for BANNER.
					return viewRef.get() != null ? viewRef.get().getAdSize().getHeight() : 0;
				}

				@Override
				public int getWidth() {
					return viewRef.get() != null ? viewRef.get().getAdSize().getWidth() : 0;
				}

				@Override
				public void pause() {
					if (viewRef.get() != null) {
						viewRef.get().pause();
					}
				}

				@Override
				public void resume() {
					if (viewRef.get() != null) {
						viewRef.get().resume();
					}
				}
			});
			// Loading starts only after the listener and representer are set, so no callback can
			// arrive before they are wired up.
			adView.loadAd(getDefaultAdRequestBuilder(currentItem).build());
		}
	}

}

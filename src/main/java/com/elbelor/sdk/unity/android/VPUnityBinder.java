/*
 * Exposes the ElbeLor ad, offerwall, tracking and push SDK to Unity as one shared instance reached
 * through gInstance. Unity-facing methods forward to the SDK instance held in vp. Once init's
 * UI-thread task runs, that instance is replaced by the one ElbeLor.init returns; calls made
 * before then reach the instance taken in the constructor. The binder registers itself as the SDK
 * listener, video listener and video opening and closing handler, and turns each callback into a
 * JSON event for Unity. Back presses, video opening and closing, and interstitial opening are held
 * as stored handlers and resumed by a later call, some of them right away inside the callback.
 */
package com.elbelor.sdk.unity.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VideoActivityClosingHandler;
import com.elbelor.sdk.VideoActivityOpeningHandler;
import com.elbelor.sdk.VideoAdListener;
import com.elbelor.sdk.offerwall.GetPointListener;
import com.elbelor.sdk.offerwall.OnOfferwallClosedListener;
import com.elbelor.sdk.offerwall.UsePointListener;
import com.elbelor.sdk.push.PushManager;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Unity scripts and the ElbeLor SDK. Most calls from Unity are posted to the UI
 * thread of UnityPlayer.currentActivity before reaching the SDK. SDK events go back as JSON
 * strings through UnitySendMessage, so a JSON key here has to match what the Unity side reads.
 */
public class VPUnityBinder implements
		ElbeLor.ElbeLorListener,
		VideoAdListener,
		VideoActivityOpeningHandler,
		VideoActivityClosingHandler {
	private static final String TAG = "VPUnityBinder";

    /**
     * Manifest meta-data key read by useEndingInterstitial. It is still consulted as the fallback
     * when CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED is absent.
     */
    @Deprecated
    public static final String CONFIG_KEY_USE_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.use_ending_interstitial";
    /**
     * Manifest boolean returned from endingInterstitialHandler.appClose; false when the manifest
     * does not set it.
     */
    private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.manual_close_after_seeing_ending_interstitial";
    /**
     * Manifest boolean returned from endingInterstitialHandler.adNotFound; false when the manifest
     * does not set it.
     */
    private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND = "com.elbelor.sdk.ad.manual_close_after_ending_interstitial_not_found";
    /**
     * Manifest boolean read by isOverridingOnBackPressed. When it is absent, the deprecated
     * use_ending_interstitial value decides.
     */
    public static final String CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED = "com.elbelor.sdk.ad.override_on_back_pressed";

    /**
     * Eagerly built shared instance. The constructor is private, so Unity reaches the binder only
     * through this field.
     */
    public static VPUnityBinder gInstance = new VPUnityBinder();

    /**
     * SDK instance that every forwarding call uses; written on the UI thread by init.
     */
    private ElbeLor vp;
    /**
     * Lifecycle modes: UNKNOWN until the first start or stop call, then ANDROID if that call came
     * through onStart/onStop, or UNITY if it came through unityOnStart/unityOnStop.
     */
    private final int LIFECYCLE_UNKNOWN = -1;
    private final int LIFECYCLE_ANDROID = 0;
    private final int LIFECYCLE_UNITY = 1;
    /**
     * Once it leaves UNKNOWN it is never reset, so only one of the two start/stop paths goes on
     * reaching the SDK.
     */
    private int lifecycle = LIFECYCLE_UNKNOWN;
    /**
     * Activity from the latest onBackPressed, held until Unity calls continueOnBackPressed; null
     * means no back press is pending.
     */
    private Activity activityBackPressed = null;

    /**
     * Reads the deprecated manifest flag, which is false when the manifest does not set it.
     */
    @Deprecated
    public boolean useEndingInterstitial(Activity activity) {
        return getMetaValueFromAndroidManifest(activity, CONFIG_KEY_USE_ENDING_INTERSTITIAL, false);
    }

    /**
     * Example: if the manifest sets only use_ending_interstitial to true, the override key is
     * absent and the fallback true is returned. If override_on_back_pressed is set, its own value
     * wins either way.
     */
    public boolean isOverridingOnBackPressed(Activity activity) {
        return getMetaValueFromAndroidManifest(activity, CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, useEndingInterstitial(activity));
    }

    /**
     * Returns valueIfNotFound when the application info, its meta-data bundle or the key is
     * missing. A present key holding a non-boolean also yields valueIfNotFound, through
     * Bundle.getBoolean's default.
     */
    private boolean getMetaValueFromAndroidManifest(Activity activity, String key, boolean valueIfNotFound) {
        ApplicationInfo applicationInfo = null;
        boolean returnFound = valueIfNotFound;

        try {
            // GET_META_DATA is needed here; without it applicationInfo.metaData is not filled in.
            applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (null == applicationInfo)
                return returnFound;
        } catch (PackageManager.NameNotFoundException e) {
            return returnFound;
        }

        Bundle bundle = applicationInfo.metaData;

        if (null == bundle)
            return returnFound;

        if (bundle.containsKey(key)) {
            returnFound = bundle.getBoolean(key, valueIfNotFound);
        }

        return returnFound;
    }

    /**
     * The instance is created eagerly through gInstance, and vp is never null even before init.
     * init later replaces vp with the instance returned by ElbeLor.init.
     */
    private VPUnityBinder() {
        VPLog.d(TAG, "new VPUnityBinder()");
		vp = ElbeLor.getInstance();
	}

	/**
	 * Builds a JSON object with handlerKey, plus the pairs read in order as key, value, key,
	 * value. Only Integer, Double and String values are written; a null or any other type drops
	 * its key, so a boolean has to be passed as 1 or 0. Example: ("OnGetPoint", "point", 5, "msg",
	 * "c1") gives handlerKey OnGetPoint, point 5, msg c1.
	 */
	private String makeEventString(String handlerKey, Object... keysAndValues) throws JSONException {
		JSONObject json = new JSONObject();

		json.put("handlerKey", handlerKey);
		// With fewer than two varargs, only handlerKey is written.
		if(keysAndValues.length >= 2) {
			for(int i = 0; i < keysAndValues.length; i += 2) {
				String key = (String) keysAndValues[i];
				Object value = keysAndValues[i + 1];
				
				if(value instanceof Integer) {
					json.put(key, value);
				}
				if(value instanceof Double) {
					json.put(key, value);
				} else if(value instanceof String) {
					json.put(key, value);
				}
			}
		}
		return json.toString();
	}

	/**
	 * A separate builder because makeEventString cannot hold an array. Each VPReward becomes an
	 * object with name, quantity and campaignId inside "rewards", next to "placement"; an empty
	 * list yields an empty array.
	 */
	private String makeRewardString(String handlerKey, String placement, ArrayList<VPReward> rewards) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("handlerKey", handlerKey);

		JSONArray jsonArray = new JSONArray();
		for (VPReward reward: rewards) {
			JSONObject j = new JSONObject();
			j.put("name", reward.getName());
			j.put("quantity", reward.getQuantity());
			j.put("campaignId", reward.getCampaignId());
			jsonArray.put(j);
		}

		json.put("rewards", jsonArray);
		json.put("placement", placement);
		return json.toString();
	}

	/**
	 * Every event for ElbeLorManager.HandleNativeEvent except rewards goes through here. If
	 * building the JSON throws, the error is logged at verbose level and nothing reaches Unity.
	 */
	private void sendUnityMessage(String handlerKey, Object... keysAndValues) {
		try {
			String json = makeEventString(handlerKey, keysAndValues);
			UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", json);

			VPLog.d(TAG, handlerKey + " " + json);
		} catch(JSONException e) {
			VPLog.v(TAG, handlerKey + " " + e.getLocalizedMessage());
		}
	}

	public static boolean isTest() {
		return ElbeLor.isTest();
	}

	/**
	 * The only writer of lifecycle, called solely when lifecycle is still UNKNOWN.
	 */
	private synchronized void setLifecycle(int lifecycle) {
		this.lifecycle = lifecycle;
	}

	public static void setTest(boolean test) {
		ElbeLor.setTest(test);
	}

    public static boolean treatPushMessage(Context context, Bundle message) {
        return ElbeLor.treatPushMessage(context, message);
    }

	/**
	 * On the UI thread, the instance returned by ElbeLor.init replaces vp. This binder is then
	 * attached as listener, video listener and both video handlers, and beforeOnReadyHandler is
	 * installed.
	 */
	protected void init(final String appId, final String appSecret) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp = ElbeLor.init(UnityPlayer.currentActivity, appId, appSecret);
				vp.setListener(VPUnityBinder.this);
				vp.setVideoAdListener(VPUnityBinder.this);
				vp.setVideoActivityOpeningHandler(VPUnityBinder.this);
				vp.setVideoActivityClosingHandler(VPUnityBinder.this);
                vp.setBeforeOnReadyHandler(beforeOnReadyHandler);
			}
		});
	}

    /**
     * Kept for existing callers; it does nothing and returns false every time.
     */
    @Deprecated
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
	}

    public void onNewIntent(Intent intent) {
    }

    /**
     * Handler installed by init. allowInvokingAfterOpening returns false, and beforeOnReady
     * resumes at once through continueOpeningInterstitial, which posts a call back into this same
     * handler's continueInvokingInterstitial.
     */
    private ElbeLor.BeforeOnReadyHandler beforeOnReadyHandler = new ElbeLor.BeforeOnReadyHandler() {

        @Override
        public boolean allowInvokingAfterOpening() {
            return false;
        }

        @Override
        public void beforeOnReady(Activity activity, String placement) {
            // Exceptions are logged here rather than passed back into the SDK callback.
            try {
                continueOpeningInterstitial();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    };

	/**
	 * Entry point for Unity. It records the SDK type with an "Android " prefix, and the version,
	 * in static ElbeLor fields before init starts; for example, sdkType "Unity" becomes "Android
	 * Unity".
	 */
	public void init(final String appId, final String appSecret, final String sdkType, final String sdkVersion) {
		ElbeLor.SDK_TYPE = "Android " + sdkType;
		ElbeLor.SDK_VERSION = sdkVersion;

		init(appId, appSecret);
	}

	/**
	 * If Android-side callbacks arrive first, lifecycle becomes ANDROID and later unityOnStart
	 * calls do nothing. Exceptions are reported through VPExceptionHandler.
	 */
	public void onStart() {
		try {
			if(LIFECYCLE_UNKNOWN == lifecycle) setLifecycle(LIFECYCLE_ANDROID);
			if(LIFECYCLE_ANDROID == lifecycle) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vp.onStart(UnityPlayer.currentActivity);
					}
				});
			}
		} catch(Exception e) {
			VPExceptionHandler.report(e);
		}
	}

	@Deprecated
	public void onStart(Activity activity) {
		onStart();
	}

	/**
	 * Mirror of onStart for Unity's lifecycle. It forwards only when lifecycle is UNKNOWN or
	 * already UNITY, so the SDK does not get onStart from both paths.
	 */
	public void unityOnStart() {
		if(LIFECYCLE_UNKNOWN == lifecycle) setLifecycle(LIFECYCLE_UNITY);
		if(LIFECYCLE_UNITY == lifecycle) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vp.onStart(UnityPlayer.currentActivity);
				}
			});
		}
	}

	/**
	 * Same mode rule as onStart: whichever start or stop path is called first decides the mode for
	 * all four methods.
	 */
	public void onStop() {
		try {
			if(LIFECYCLE_UNKNOWN == lifecycle) setLifecycle(LIFECYCLE_ANDROID);
			if(LIFECYCLE_ANDROID == lifecycle) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vp.onStop(UnityPlayer.currentActivity);
					}
				});
			}
		} catch(Exception e) {
			VPExceptionHandler.report(e);
		}
	}

	@Deprecated
	public void onStop(Activity activity) {
		onStop();
	}

	/**
	 * Forwards onStop only in UNITY mode; unlike onStop, it reports no exceptions through
	 * VPExceptionHandler.
	 */
	public void unityOnStop() {
		if(LIFECYCLE_UNKNOWN == lifecycle) setLifecycle(LIFECYCLE_UNITY);
		if(LIFECYCLE_UNITY == lifecycle) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					vp.onStop(UnityPlayer.currentActivity);
				}
			});
		}
	}

	/**
	 * Shown on the UI thread with the application context; nothing is shown if that context is
	 * null.
	 */
	public void showToast(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				if(context != null) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * This and the following SDK actions pass the current Unity activity to vp from the UI thread.
	 */
	public void joinComplete() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.joinComplete(UnityPlayer.currentActivity);
			}
		});
	}

	public void missionComplete() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.missionComplete(UnityPlayer.currentActivity);
			}
		});
	}

	public void appExecute() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.appExecute(UnityPlayer.currentActivity);
			}
		});
	}

	public void cacheInterstitial(final String placement) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.cacheInterstitial(UnityPlayer.currentActivity, placement);
			}
		});
	}

	public void openInterstitial(final String placement) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.openInterstitial(UnityPlayer.currentActivity, placement);
			}
		});
	}

	public void cacheEndingInterstitial() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.cacheEndingInterstitial(UnityPlayer.currentActivity);
			}
		});
	}

    /**
     * Does not act on the back press itself. It stores the activity and sends OnBackPressed so the
     * Unity side can decide, and nothing reaches the SDK until continueOnBackPressed. A second
     * press before then overwrites the stored activity.
     */
    public void onBackPressed(Activity activity) {
        VPLog.v(TAG, "onBackPressed : " + activity.toString());
        this.activityBackPressed = activity;

        sendUnityMessage("OnBackPressed");
    }

    /**
     * Installed by continueOnBackPressed. Each callback sends its event to Unity, then returns a
     * manifest boolean that defaults to false.
     */
    private ElbeLor.EndingInterstitialHandler endingInterstitialHandler = new ElbeLor.EndingInterstitialHandler() {
        @Override
        public boolean adNotFound() {
            VPLog.v(TAG, "OnEndingInterstitialNotFound");

            sendUnityMessage("OnEndingInterstitialNotFound");
            return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND, false);
        }

        @Override
        public boolean appClose() {
            VPLog.v(TAG, "OnAppClosingAfterEndingInterstitial");

            sendUnityMessage("OnAppClosingAfterEndingInterstitial");
            return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL, false);
        }
    };

    /**
     * Acts only while a back press is pending. The ending interstitial handler is set on vp, while
     * the press itself is forwarded through ElbeLor.getInstance(). Clearing the field afterwards
     * turns a repeated call into a no-op until the next onBackPressed.
     */
    public void continueOnBackPressed() {
        if (null != activityBackPressed) {
            vp.setEndingInterstitialHandler(endingInterstitialHandler);
            ElbeLor.getInstance().onBackPressed(activityBackPressed);
            activityBackPressed = null;
        }
    }

	public void setUserId(String userId) {
		ElbeLor.setUserId(userId);
	}

	/**
	 * Input that SdkUtils.isSerializedData rejects is ignored without any message to Unity.
	 */
	public void setUserInfo(String serializedData) {
		VPLog.v(TAG, "setUserInfo(" + serializedData + ")");
		if(SdkUtils.isSerializedData(serializedData)) {
			HashMap<String, String> userInfo = SdkUtils.parseSerializedData(serializedData);
			ElbeLor.setUserInfo(userInfo);
		}
	}

	public void setUserServerId(String serverId) {
		ElbeLor.setUserServerId(serverId);
	}

	public void setUserAccountType(String accountType) {
		ElbeLor.setUserAccountType(accountType);
	}

	public void setUserGender(String gender) {
		ElbeLor.setUserGender(gender);
	}

	public void setUserLevel(double level) {
		ElbeLor.setUserLevel(level);
	}

	public void setUserBirth(String yyyy) {
		ElbeLor.setUserBirth(yyyy);
	}

	public void setUserFriends(double numberOfFriends) {
		ElbeLor.setUserFriends(numberOfFriends);
	}

	/**
	 * The result reaches Unity as OnOfferwallInited or OnFailedToInitOfferwall, with no extra
	 * fields.
	 */
	public void initOfferwall(final String userId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.initOfferwall(UnityPlayer.currentActivity, userId, new ElbeLor.OfferwallInitListener() {
					@Override
					public void inited() {
						sendUnityMessage("OnOfferwallInited");
					}

					@Override
					public void failedToInit() {
						sendUnityMessage("OnFailedToInitOfferwall");
					}
				});
			}
		});
	}

	/**
	 * The closed flag becomes 1 or 0 under "val" because makeEventString drops booleans.
	 */
	public void openOfferwall() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.openOfferwall(UnityPlayer.currentActivity, new OnOfferwallClosedListener() {
					@Override
					public void closed(boolean inited) {
						sendUnityMessage("OnOfferwallClosed", "val", inited ? 1 : 0);
					}
				});
			}
		});
	}

	/**
	 * The tracking calls run on the caller's thread, not the UI thread.
	 */
	public void trackEvent(String eventId) {
		vp.trackEvent(eventId);
	}

	/**
	 * Unlike setUserInfo, the data is parsed without an isSerializedData check first.
	 */
	@Deprecated
	public void trackEventDict(String eventId, String serializedData) {
		VPLog.v(TAG, "trackEventDict(" + eventId + "," + serializedData + ")");
		HashMap<String, String> extras = SdkUtils.parseSerializedData(serializedData);
		vp.trackEvent(eventId, extras);
	}

	public void trackEventDouble(String eventId, double value) {
		vp.trackEvent(eventId, value);
	}

	public void trackEventDouble(String eventId, String category, String label, double value) {
		vp.trackEvent(eventId, category, label, value);
	}

	public void trackPurchaseEvent(
			String revenueLabel, String contentType, String contentName, double price,
			String currency, String quantityLabel, String quantity, String productId, String relationCode) {
		vp.trackPurchaseEvent(revenueLabel, contentType, contentName, price, currency, quantityLabel, quantity, productId, relationCode);
	}

	/**
	 * Null or empty URLs are skipped before Uri.parse.
	 */
	public void trackAttributedFacebookDeepLink(String url) {
		if (StringUtils.isNotEmpty(url)) {
			vp.trackAttributedFacebookDeepLink(Uri.parse(url));
		}
	}

    /**
     * The push class is reached by reflection, so this class does not link against it. If the
     * class is absent or its init fails, the exception is printed and nothing else happens; init
     * is invoked as a static method with the activity and key.
     */
    public void initBaiduPush(final String apiKey) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> baiduPush = Class.forName("com.elbelor.sdk.push.VPBaiduPush");
                    Method init = baiduPush.getDeclaredMethod("init", Context.class, String.class);
                    init.invoke(null, UnityPlayer.currentActivity, apiKey);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

	/**
	 * Push callbacks go to the Unity object GCMReceiver, not ElbeLorManager. They carry a plain
	 * string rather than JSON: empty for registration changes, the message text, or "0".
	 */
	public void initGCM(final String senderId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The listener is set before ElbeLor.initGCM, so any callback fired during
					// registration already has a receiver.
					PushManager.setListener(new PushManager.OnHandleListener() {
						@Override
						public void OnRegistered() {
							UnityPlayer.UnitySendMessage("GCMReceiver", "OnRegistered", "");
						}

						@Override
						public void OnUnregistered() {
							UnityPlayer.UnitySendMessage("GCMReceiver", "OnUnregistered", "");
						}

						@Override
						public void OnMessage(String message) {
							UnityPlayer.UnitySendMessage("GCMReceiver", "OnMessage", message);
						}

						@Override
						public void OnDeletedMessages() {
							UnityPlayer.UnitySendMessage("GCMReceiver", "OnDeleteMessages", "0");
						}

						@Override
						public void OnSendError() {
							UnityPlayer.UnitySendMessage("GCMReceiver", "OnError", "0");
						}
					});
					ElbeLor.initGCM(UnityPlayer.currentActivity.getApplicationContext(), senderId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread with the current activity, without posting to the UI thread.
	 */
	public void setPushEnable(boolean enable) {
        ElbeLor.setPushEnable(UnityPlayer.currentActivity, enable);
	}

	public boolean isPushEnabled() {
		return ElbeLor.isPushEnabled(UnityPlayer.currentActivity);
	}

	public void registerPushToken(final String pushToken) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.registerPushToken(pushToken);
			}
		});
	}

	public void unregisterPushToken() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.unregisterPushToken();
			}
		});
	}

	public void setLogLevel(int level) {
		VPLog.setLevel(level);
	}

	public void setNotificationsEnabled(boolean show) {
		PushManager.setShowingNotificationEnabled(show);
	}

	public void showNotification(int id, String title, String message, boolean repeatable) {
		ElbeLor.showNotification(UnityPlayer.currentActivity, id, title, message, repeatable);
	}

	/**
	 * Cancels every notification this app has posted, through the system NotificationManager, with
	 * no SDK call.
	 */
	public void clearAllNotifications() {
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
        if(manager != null) {
            manager.cancelAll();
        }
	}

	/**
	 * The values are passed unchanged to ElbeLor on the UI thread.
	 */
	public void setNotificationLights(int color, int onMilliseconds, int offMilliseconds) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElbeLor.setNotificationLights(UnityPlayer.currentActivity, color, onMilliseconds, offMilliseconds);
			}
		});
	}

	public void setNotificationVibrate(long[] pattern) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElbeLor.setNotificationVibrate(UnityPlayer.currentActivity, pattern);

			}
		});
	}

	/**
	 * Success reports totalPoints as "point" and the campaign as "msg"; a null campaign drops
	 * "msg" from the JSON.
	 */
	public void usePoint(final int amount) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.usePoint(UnityPlayer.currentActivity, amount, new UsePointListener() {
					@Override
					public void used(int totalPoints, String campaign) {
						sendUnityMessage("OnUsePoint", "point", totalPoints, "msg", campaign);
					}
					@Override
					public void failedToUse(String reason) {
						sendUnityMessage("OnFailedToUsePoint", "msg", reason);
					}
				});
			}
		});
	}

	/**
	 * Same event shape as usePoint, under OnGetPoint and OnFailedToGetPoint.
	 */
	public void getPoint() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.getPoint(UnityPlayer.currentActivity, new GetPointListener() {
					@Override
					public void got(int totalPoints, String campaign) {
						sendUnityMessage("OnGetPoint", "point", totalPoints, "msg", campaign);
					}
					@Override
					public void failedToGet(String reason) {
						sendUnityMessage("OnFailedToGetPoint", "msg", reason);
					}
				});
			}
		});
	}

	/**
	 * Ends the SDK session immediately from the UI thread. vp stays set, so later calls still
	 * reach it.
	 */
	public void destroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vp.stopSessionNow();
			}
		});
	}

    /**
     * Posted to the main looper, and acts only if an opening handler is still stored. Because
     * handleOpening posts continueOpeningVideo at once, a cancel posted after that finds the field
     * null and does nothing.
     */
    public void cancelOpeningVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != videoOpeningHandler)
                    videoOpeningHandler.cancelOpeningVideo();
                videoOpeningHandler = null;
            }
        });
    }

    /**
     * Resumes the stored opening and clears the field, so each handler is used at most once.
     */
    public void continueOpeningVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != videoOpeningHandler)
                    videoOpeningHandler.continueOpeningVideo();
                videoOpeningHandler = null;
            }
        });
    }

    /**
     * Same one-shot pattern for the closing handler.
     */
    public void continueClosingVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != videoClosingHandler)
                    videoClosingHandler.continueClosing();
                videoClosingHandler = null;
            }
        });
    }

    /**
     * Resumes the interstitial held by beforeOnReadyHandler; errors are logged and not rethrown.
     */
    public void continueOpeningInterstitial() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    beforeOnReadyHandler.continueInvokingInterstitial();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    /**
     * Synchronous query on the caller's thread.
     */
    public boolean hasCachedInterstitial(String placement) {
        return vp.hasCachedInterstitial(placement);
    }

	// ElbeLorListener
	@Override
	public void onReadyToOpenInterstitial(ElbeLor vp, String placement) {
		// Each ElbeLorListener callback maps to a Unity event carrying the placement and, for
		// failures, the reason under "error".
		sendUnityMessage("OnOpenInterstitial", "placement", placement);
	}

	@Override
	public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String reason) {
		sendUnityMessage("OnFailToOpenInterstitial", "placement", placement, "error", reason);
	}

	@Override
	public void onRequestedOpen(ElbeLor vp, String placement, String href) {
		// A null href would make makeEventString drop url, so it is sent as an empty string
		// instead.
		sendUnityMessage("OnRequestOpenUrl", "placement", placement, "url", (null == href ? "" : href));
	}

	@Override
	public void onClosedInterstitial(ElbeLor vp, String placement) {
		sendUnityMessage("OnCloseInterstitial", "placement", placement);
	}

	@Override
	public void onCachedInterstitial(ElbeLor vp, String placement) {
		sendUnityMessage("OnCacheInterstitial", "placement", placement);
	}

	@Override
	public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String reason) {
		sendUnityMessage("OnFailToCacheInterstitial", "placement", placement, "error", reason);
	}

	@Override
	public void onCompleteConversion(ElbeLor vp, String placement) {
		sendUnityMessage("OnCompleteConversion", "placement", placement);
	}

	@Override
	public void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> rewards) {
		try {
			// Rewards need an array, so this uses makeRewardString and sends directly instead of
			// going through sendUnityMessage.
			String json = makeRewardString("OnRequestRewards", placement, rewards);
			UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", json);

			VPLog.d(TAG, "onRequestedReward " + json);
		} catch(JSONException e) {
			VPLog.v(TAG, "onRequestedReward");
		}
	}

	@Override
	public void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase purchase) {
		// Purchase fields whose getters return types other than Integer, Double or String are left
		// out of the JSON.
		sendUnityMessage("OnRequestPurchase", "placement", placement, "name", purchase.getName(), "productId", purchase.getProductId(), "quantity", purchase.getQuantity(), "campaignId", purchase.getCampaignId(), "contentId", purchase.getContentId());
	}

	// VideoAdListener
	@Override
	public void onCompletedWatching(String placement, String surveyId) {
		VPLog.v(TAG, "onCompletedWatching(" + placement + ")");
		// surveyId goes to Unity under contentSeq.
		sendUnityMessage("OnVideoCompletedWatching", "placement", placement, "contentSeq", surveyId);
	}

	@Override
	public void onAborted(String placement, int point, int total) {
		VPLog.v(TAG, "onAborted(" + point + ", " + total + ")");
		// point and total arrive on the Unity side as position and duration.
		sendUnityMessage("OnVideoAborted", "placement", placement, "position", point, "duration", total);
	}

	@Override
	public void onCanceled(String placement, Activity activity, int point) {
		VPLog.v(TAG, "onCanceled(" + point + ")");
		// The integer point is sent under "reason".
		sendUnityMessage("OnVideoCanceled", "placement", placement, "reason", point);
	}

	/**
	 * Set by handleOpening and cleared by the posted continue or cancel task.
	 */
	private VPVideoActivity.BeforeOpeningHandler videoOpeningHandler = null;
	/**
	 * Stores the SDK's handler and posts continueOpeningVideo right away, so opening goes ahead
	 * without waiting for Unity.
	 */
	@Override
	public void handleOpening(String placement, VPVideoActivity.BeforeOpeningHandler openingHandler) {
		VPLog.v(TAG, "handleOpening(" + placement + ")");
        videoOpeningHandler = openingHandler;
        continueOpeningVideo();
	}

	/**
	 * Set by handleClosing and cleared by the posted continueClosingVideo task.
	 */
	private VPVideoActivity.BeforeClosingHandler videoClosingHandler = null;
	/**
	 * Stores the handler and continues closing at once; surveyId and point are not forwarded to
	 * Unity.
	 */
	@Override
	public void handleClosing(String placement, String surveyId, int point, VPVideoActivity.BeforeClosingHandler closingHandler) {
		VPLog.v(TAG, "handleClosing(" + placement + ")");
        videoClosingHandler = closingHandler;
        continueClosingVideo();
	}
}

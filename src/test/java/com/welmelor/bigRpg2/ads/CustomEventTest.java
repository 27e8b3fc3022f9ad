/*
 * Starts each custom event through MediationExample as AdMob mediation would, and records the
 * callbacks in a MediationExample.Listener. With no ad served, each SDK should report failure
 * once, and two events should say nothing. The SDKs work on real threads, so await and settle
 * alternate 20 ms of main-looper time with 20 ms of sleep. await stops once its condition holds;
 * settle always runs all its rounds, so a late second callback would still land in the list before
 * the assertion.
 */
package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.gartetec.ads.WSAdBanner;
import com.gartetec.ads.WSAdInterstitial;
import com.gartetec.ads.WSAdListener;
import com.google.ads.AdSize;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventInterstitial;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The AdMob custom events, started by MediationExample as AdMob mediation starts
 * them. No ad is served: each takes its SDK's failure path and tells mediation so.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {
	private Activity mActivity;
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh listener; calls holds
	 * the callback names in order.
	 */
	private final MediationExample.Listener mListener = new MediationExample.Listener();

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, the SDKs' threads working beside it. */
	static boolean await(final BooleanSupplier pCondition) throws InterruptedException {
		// At most 250 rounds, about 5 s of looper time and 5 s of sleep, before giving up.
		for (int i = 0; i < 250 && !pCondition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more, so a condition met during the last round still counts.
		return pCondition.getAsBoolean();
	}

	/** Lets what is under way finish, so that a late second answer would show. */
	static void settle() throws InterruptedException {
		// 15 rounds, about 300 ms on each clock.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void kuAdBannerTellsMediationItHasNoAd() throws Exception {
		MediationExample.requestBanner(MediationExample.KUAD, mActivity, "KuAd", "wsad-app", AdSize.BANNER, mListener);
		assertTrue(await(() -> !mListener.calls.isEmpty()));
		settle();
		// One failure and no banner: the request took the failure path and told mediation so only
		// once.
		assertEquals(Arrays.asList("failed"), mListener.calls);
		assertNull(mListener.banner);
	}

	@Test
	public void aNewKuAdBannerRequestDestroysTheOldBanner() throws Exception {
		// Counted first, so that only the receivers the banners add are measured.
		final int before = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		final CustomEventBanner event = MediationExample.requestBanner(MediationExample.KUAD, mActivity, "KuAd",
				"wsad-app", AdSize.BANNER, mListener);
		// A second request on the same event, made before the count is checked.
		event.requestBannerAd(mListener, mActivity, "KuAd", "wsad-app", AdSize.BANNER, null, null);
		// each banner registers four broadcast receivers; the old banner's went with it
		assertEquals(before + 4, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		event.destroy();
		// destroy brings the count back to where it started.
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void aBannerThatFailedWhileHiddenAsksAgainWhenShown() throws Exception {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final WSAdBanner banner = new WSAdBanner(mActivity);
		banner.setApplicationId("wsad-app");
		banner.setWSAdListener(listener(heard));
		// Loads a 480x75 banner at the bottom; its first answer is a failure.
		banner.mediationLoadAd(480, 75, Gravity.BOTTOM);
		assertTrue(await(() -> heard.size() == 1));
		banner.dispatchWindowVisibilityChanged(View.GONE);
		settle();
		// While hidden, the banner did not ask again within the settle rounds.
		assertEquals(1, heard.size());
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Once shown again, it asks once more, fails again and stays INVISIBLE.
		assertTrue(await(() -> heard.size() == 2));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		banner.destroy();
	}

	@Test
	public void kuAdInterstitialFailsOnceAfterItsRetryAndShowsNothing() throws Exception {
		final CustomEventInterstitial event = MediationExample.requestInterstitial(MediationExample.KUAD, mActivity,
				"KuAd", "wsad-app", mListener);
		assertTrue(await(() -> !mListener.calls.isEmpty()));
		settle();
		// Only one failure, even though the SDK retries before giving up; showInterstitial then
		// starts no activity.
		assertEquals(Arrays.asList("failed"), mListener.calls);
		event.showInterstitial();
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		event.destroy();
	}

	@Test
	public void anInterstitialLoadsOneAdAtATime() throws Exception {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		final WSAdInterstitial interstitial = new WSAdInterstitial(mActivity, "wsad-app");
		interstitial.setWSAdListener(listener(heard));
		interstitial.loadAd();
		// A second loadAd while the first is still running brings no second answer, as the single
		// failure after settle shows.
		interstitial.loadAd();
		assertTrue(await(() -> !heard.isEmpty()));
		settle();
		assertEquals(Arrays.asList("failed"), heard);
		assertTrue(!interstitial.isReady());
	}

	@Test
	public void taMediaEventsAskForTheServerParametersAdUnitAndRelayNoFill() throws Exception {
		final MediationExample.Listener interstitial = new MediationExample.Listener();
		MediationExample.requestBanner(MediationExample.TAMEDIA_BANNER, mActivity, "TAMedia", "unit-42", AdSize.BANNER,
				mListener);
		MediationExample.requestInterstitial(MediationExample.TAMEDIA_INTERSTITIAL, mActivity, "TAMedia", "unit-43",
				interstitial).showInterstitial();
		assertTrue(await(() -> !mListener.calls.isEmpty() && !interstitial.calls.isEmpty()));
		assertEquals(Arrays.asList("failed"), mListener.calls);
		assertEquals(Arrays.asList("failed"), interstitial.calls);
		final List<String> asked = new ArrayList<String>();
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("TWMAd")) {
			asked.add(item.msg);
		}
		// The log shows that each event asked for the unit it got as its server parameter, in
		// request order.
		assertEquals(Arrays.asList("no ad for unit unit-42", "no ad for unit unit-43"), asked);
	}

	@Test
	public void mobiAndCustomAd3NeverAnswer() throws Exception {
		MediationExample.requestBanner(MediationExample.MOBI, mActivity, "Mobi", "mobi-id", AdSize.BANNER, mListener);
		MediationExample.requestBanner(MediationExample.CUSTOM3, mActivity, "Ad3", "ad3-id", AdSize.BANNER, mListener);
		settle();
		// Neither event called the listener at all within the settle rounds.
		assertEquals(Collections.emptyList(), mListener.calls);
		// The Ad3 event's first log line joins a fixed prefix and its server parameter.
		assertEquals("custom ad3!ad3-id", ShadowLog.getLogsForTag("custom ad").get(0).msg);
	}

	private static WSAdListener listener(final List<String> pHeard) {
		// Callers pass a synchronized list, because the SDK may call back from its own threads
		// while the test thread reads.
		return new WSAdListener() {
			@Override
			public void onReceived() {
				pHeard.add("received");
			}

			@Override
			public void onFailedToReceive() {
				pHeard.add("failed");
			}
		};
	}
}

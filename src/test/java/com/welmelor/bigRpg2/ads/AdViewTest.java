/*
 * Drives the ad SDK's web view, click activity, display task and GIF view, and Volley's
 * NetworkImageView, from a plain Robolectric activity. Every ad URL points at the HTTP server
 * named by the yo.server property. setUp sends AsyncTask's executor into mReports, so the tasks
 * the views queue are counted rather than run. The asynchronous tests poll with
 * CustomEventTest.await, which idles the main looper in 20 ms steps while real threads fetch.
 */
package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.velbetix.ad.DisplayAd;
import com.velbetix.ad.WebViewActivity;
import com.velbetix.ad.model.AdData;
import com.velbetix.gif.GIFView;
import com.velbetix.web.AdWebView;
import com.welmelor.bigRpg2.GameHost;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The ad SDKs' views, from their public entry points. The HTTP stand-in plays
 * the ad server; the reports the velbetix SDK sends to its own fixed host are held here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/** A 1x1 GIF of two frames, 100 ms each: red, then blue. */
	static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0,
			(byte) 0xFF, 0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x21,
			(byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B };

	private Activity mActivity;
	private String mBase;
	/**
	 * Filled by the overridden executor; its size is the number of tasks queued since setUp.
	 */
	private final List<Runnable> mReports = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		GameHost.startServers();
		mBase = "http://" + System.getProperty("yo.server");
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any view is made, so that every task a view queues lands in the list instead
		// of running.
		ShadowPausedAsyncTask.overrideExecutor(mReports::add);
	}

	/**
	 * Each call gives a fresh AdData with id 7 and layout 2, the values the click tests expect in
	 * the intent extras, and a click URL on the landing page; only the image URL varies.
	 */
	private AdData ad(final String pImageUrl) {
		final AdData ad = new AdData();
		ad.adID = "7";
		ad.layoutNo = "2";
		ad.imageURL = pImageUrl;
		ad.clickURL = mBase + "/ad/landing.html";
		return ad;
	}

	@Test
	public void webViewActivityKeepsTheAdPageAndSendsLaterLinksOutside() {
		final Intent start = new Intent(mActivity, WebViewActivity.class).putExtra("url", mBase + "/ad/landing.html")
				.putExtra("adid", "7").putExtra("ad_layout_no", "2");
		final WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
		// The WebView is the first child of the content view's first child, so a change to the
		// activity's layout breaks this lookup.
		final WebView web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		assertEquals(mBase + "/ad/landing.html", shadowOf(web).getLastLoadedUrl());

		// true means the client takes the link itself: it leaves as an ACTION_VIEW intent, while
		// the WebView keeps the landing page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mBase + "/ad/more.html"));
		final Intent out = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(mBase + "/ad/more.html", out.getDataString());
		assertEquals(mBase + "/ad/landing.html", shadowOf(web).getLastLoadedUrl());
		// Exactly one task reached the executor during the whole flow.
		assertEquals(1, mReports.size());
	}

	@Test
	public void adWebViewOpensItsClickInWebViewActivityOnceItsPageHasLoaded() {
		final AdWebView view = new AdWebView(mActivity);
		// Marks the page as loaded; the view acts on that only after the main looper runs, as the
		// first touch below shows.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		final AdData ad = ad(mBase + "/info/standIn1.png");
		final MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);

		// Accepted because the image URL is http and the server answers it; the view then loads
		// that URL.
		assertTrue(view.setAdData(ad, "0"));
		assertEquals(ad.imageURL, shadowOf(view).getLastLoadedUrl());
		view.dispatchTouchEvent(up);
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		// Runs what the page load posted; now the same ACTION_UP opens WebViewActivity with the
		// ad's URL, id and layout.
		shadowOf(Looper.getMainLooper()).idle();
		view.dispatchTouchEvent(up);
		final Intent open = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ad.clickURL, open.getStringExtra("url"));
		assertEquals("7", open.getStringExtra("adid"));
		assertEquals("2", open.getStringExtra("ad_layout_no"));
		assertEquals(1, mReports.size());
	}

	@Test
	public void adWebViewTakesOnlyAnHttpAdThatAnswers() {
		final AdWebView view = new AdWebView(mActivity);
		// A 404 answer and an https URL are both refused, and neither is loaded.
		assertFalse(view.setAdData(ad(mBase + "/ad/missing.png"), "0"));
		assertFalse(view.setAdData(ad(mBase.replace("http:", "https:") + "/info/standIn1.png"), "0"));
		assertNull(shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void displayAdStartsItsTaskWhichTakesTheNoAdPath() throws Exception {
		// Preset to 3, so a reset to 0 shows that the task ran its no-ad path; the log message is
		// the second proof.
		DisplayAd.adIndex = 3;
		new DisplayAd(mActivity);
		assertTrue(CustomEventTest.await(() -> DisplayAd.adIndex == 0 && ShadowLog.getLogsForTag("ConnectTask").stream()
				.anyMatch(item -> "無法顯示廣告".equals(item.msg))));
	}

	@Test
	public void gifViewShowsTheGifsFirstFrame() throws Exception {
		final GIFView view = new GIFView(mActivity, new ByteArrayInputStream(GIF));
		// The frame shown right after construction is the first one, so the pixel is red.
		final Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(0, 0));
		view.stopThread = 1;
	}

	@Test
	public void networkImageViewShowsTheDefaultImageThenTheUrlsImageOrTheErrorImage() throws Exception {
		final RequestQueue queue = Volley.newRequestQueue(mActivity);
		// A cache that never returns a bitmap sends every request to the network.
		final ImageLoader loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(final String pUrl) {
				return null;
			}

			@Override
			public void putBitmap(final String pUrl, final Bitmap pBitmap) {
			}
		});
		final NetworkImageView found = image(mBase + "/info/standIn1.png", loader);
		final NetworkImageView missing = image(mBase + "/ad/missing.png", loader);
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(found.getDrawable()).getCreatedFromResId());

		// the stand-in's image is 8 pixels wide; the missing one answers 404
		assertTrue(CustomEventTest.await(() -> ((BitmapDrawable) found.getDrawable()).getBitmap().getWidth() == 8
				&& shadowOf(missing.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_delete));
		queue.stop();
	}

	private NetworkImageView image(final String pUrl, final ImageLoader pLoader) {
		final NetworkImageView view = new NetworkImageView(mActivity);
		// NetworkImageView skips loading when its width and height are 0, unless its layout params
		// say WRAP_CONTENT. This view is never laid out, so these params are what let setImageUrl
		// fetch.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setDefaultImageResId(android.R.drawable.ic_menu_gallery);
		view.setErrorImageResId(android.R.drawable.ic_delete);
		view.setImageUrl(pUrl, pLoader);
		return view;
	}
}

package com.welmelor.bigRpg2.ads;

import static org.junit.Assert.assertEquals;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.GameHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GameAnalytics design events of the scene changes and of a game choice, and the
 * Google Analytics "Show" of each promo icon the info file names, reach their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void sceneChangesAJobChoiceAndPromoIconsAreTracked() throws Exception {
		GameHost.enterBehindSignatureCheck();
		// Presses back before the same steps BannerPlacementTest takes.
		AdHost.back();
		AdHost.createWarriorAndEnterVillage();

		final List<String> events = new ArrayList<String>();
		// Locked while read, since events are added from other threads.
		synchronized (GameAnalytics.designEvents) {
			for (final GameAnalytics.DesignEvent event : GameAnalytics.designEvents) {
				// An event with a value reads as "id = value".
				events.add(event.value == null ? event.eventId : event.eventId + " = " + event.value);
			}
		}
		// Only the first six events are compared, so later ones do not matter.
		assertEquals(Arrays.asList("ToScene : [ TitleScene ]", "ToScene : [ CharSelectScene ]",
				"ToScene : [ CharCreateScene ]", "Job : Warrior = 1.0", "ToScene : [ CharSelectScene ]",
				"ToScene : [ VillageScene ]"), events.subList(0, 6));

		final List<String> shown = new ArrayList<String>();
		for (final String hit : AdHost.gaHits()) {
			// Keeps only the "YoAdShow" hits of this tracker. Part 2 of the hit is the item's sku.
			if (hit.startsWith("YoAdShow UA-XXXXXXXX-X ")) {
				shown.add(hit.split(" ")[2]);
			}
		}
		// six icons of the seven the file names, the main promo first
		assertEquals(6, shown.size());
		assertEquals("standIn1", shown.get(0));
		// Six distinct names, so no icon was shown twice.
		assertEquals(6, new HashSet<String>(shown).size());
	}
}

/*
 * Checks YoEncoder's XOR encoding on its own, with no device and no launch.
 */
package com.welmelor.bigRpg2.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.welmelor.lib.util.tool.YoEncoder;

import org.junit.Test;

/** The encoded entries: each character XORed with the key (repeated), written as "n-". */
public class SaveEncodingTest {
	@Test
	public void anEntryIsWrittenAsCodesAndReadBackWithTheSameKeyOnly() {
		// 'a' (97) XOR 'k' (107) is 10 and 'b' (98) XOR 'k' is 9, and each code is followed by a
		// dash.
		assertEquals("10-9-", YoEncoder.encodeXOR("ab", "k"));
		final String entry = "gold:1250000:i";
		final String saved = YoEncoder.encodeXOR(entry, "9774d56d");
		// There is one code per character, so splitting on the dash gives the 14 characters of the
		// entry as 14 parts, because split drops the empty string after the last dash.
		assertEquals(entry.length(), saved.split("-").length);
		assertEquals(entry, YoEncoder.decodeXOR(saved, "9774d56d"));
		// A different key decodes to different text.
		assertNotEquals(entry, YoEncoder.decodeXOR(saved, "0123456789abcdef"));
	}
}

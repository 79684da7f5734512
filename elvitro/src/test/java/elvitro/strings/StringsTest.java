/*
 * Checks PatternMatcher wildcards, where * takes any run of characters and ? exactly one, along
 * with StringUtils token swapping and stripping.
 */
package elvitro.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringsTest {

	@Test
	public void wildcardsMatchAsWhereisUsesThem() {
		assertTrue(PatternMatcher.match("Sea*", "Search"));
		assertTrue(PatternMatcher.match("S?arch", "Search"));
		assertTrue(PatternMatcher.match("*arc?", "Search"));
		assertFalse(PatternMatcher.match("Sea*x", "Search"));
		// ? must take one character, so the six-character pattern cannot match the five-letter
		// word.
		assertFalse(PatternMatcher.match("S?arch", "Sarch"));
		// the literal's second occurrence leads to the match
		assertTrue(PatternMatcher.match("*b?d", "abxbcd"));
	}

	@Test
	public void tokensSwapAndStrip() {
		// The boolean either keeps a leading separator, swapped, or drops it, as "-a-b" against
		// "a-b" shows.
		assertEquals("-a-b", StringUtils.tokenSwap("/a/b", "/", "-", true));
		assertEquals("a-b", StringUtils.tokenSwap("/a/b", "/", "-", false));
		// stripln drops trailing blanks and the line end, CR LF included, but keeps leading
		// blanks.
		assertEquals("  text", StringUtils.stripln("  text  \n"));
		assertEquals("text", StringUtils.strip("xxtextxx", 'B', 'x'));
		assertEquals("text", StringUtils.stripln("text  \r\n"));
		assertEquals("h\u00e9llo \u20ac", StringUtils.strip("  h\u00e9llo \u20ac  ", 'B'));
	}
}

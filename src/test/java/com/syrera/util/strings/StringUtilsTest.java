/*
 * Spot-checks the StringUtils helpers for HTML escaping, cleanup of word-processor punctuation,
 * digests, hex and Base64, Java literal escaping, plural stemming, wildcard matching, and everyday
 * formatting. Each assertion fixes one worked input and output pair, so an edge case can be read
 * straight from the values.
 */
package com.syrera.util.strings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void htmlEscapeAndUnescape() {
		// The five markup characters get named or numeric entities, and the non-ASCII ö becomes
		// the numeric reference &#246;.
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#039;d&#039; &#246;",
				StringUtils.htmlEscape("a<b> & \"c\" 'd' \u00f6"));
		// An entity that is already escaped is left as is rather than escaped a second time.
		assertEquals("&amp;", StringUtils.htmlEscape("&amp;"));
		// The two characters that are ö's UTF-8 bytes read as single-byte characters are
		// recognised and mapped to ö's reference.
		assertEquals("&#246;", StringUtils.htmlEscape("\u00c3\u00b6"));
		assertEquals("a<b> & \"c\" 'd'", StringUtils.unescapeHtml("a&lt;b&gt; &amp; &quot;c&quot; &#039;d&#039;"));
		assertEquals("\"Hi\" ... it's", StringUtils.cleanMSWord("\u201cHi\u201d \u2026 it\u2019s"));
		assertEquals("\"Hi\" ... it's", StringUtils.toAscII("\u201cHi\u201d \u2026 it\u2019s"));
		assertEquals("a-b :-)", StringUtils.cleanMSWord("a\u2013b\u200b \uf04a"));
	}

	@Test
	void digestsAndEncodings() throws IOException {
		assertEquals("5d41402abc4b2a76b9719d911017c592", StringUtils.md5("hello"));
		byte[] data = { 0, 1, (byte) 0xfe, 127 };
		assertEquals("0001fe7f", StringUtils.toHex(data));
		assertArrayEquals(data, StringUtils.hexToBytes("0001fe7f"));
		assertEquals("hi", StringUtils.hexToString("6869"));
		byte[] big = new byte[100];
		String base64 = StringUtils.toBase64(big);
		// 100 bytes encode to 136 characters; the decoder must skip the line break inserted after
		// character 60.
		assertArrayEquals(big, StringUtils.base64ToBytes(base64.substring(0, 60) + "\n" + base64.substring(60)));
	}

	@Test
	void wordsAndPatterns() {
		// The result is wrapped in double quotes, with tab, quote and newline written as Java
		// escapes.
		assertEquals("\"a\\tb\\\"c\\n\"", StringUtils.escapeToJava("a\tb\"c\n"));
		// Word pairs of plural and expected stem; words ending in "ss", like "glass", stay as they
		// are, and so does "bus".
		String[][] plurals = { { "cats", "cat" }, { "classes", "class" }, { "glass", "glass" }, { "flies", "fly" },
				{ "wolves", "wolf" }, { "knives", "knife" }, { "bus", "bus" }, { "dog", "dog" } };
		for (String[] p : plurals) {
			assertEquals(p[1], StringUtils.stem(p[0]));
		}
		assertTrue(StringUtils.matches("a*c", "abbc"));
		assertTrue(StringUtils.matches("abc", "abc"));
		// The star must match at least one character, so "ac" fails against "a*c".
		assertFalse(StringUtils.matches("a*c", "ac"));
		// The tokens b, a, b, c, split on commas and spaces, come back deduplicated, sorted and
		// joined with ", ".
		assertEquals("a, b, c", StringUtils.removeDuplicates("b, a b,c"));
		// The match ignores case and runs of whitespace, giving 100 for an exact match.
		assertEquals(100, StringUtils.proxMatch("hello world", "Hello  World"));
		assertEquals(100, StringUtils.proxMatch("cat", "CAT"));
	}

	@Test
	void everydayHelpers() {
		// Empty tokens, including the trailing one, come back as null rather than being dropped.
		assertArrayEquals(new String[] { "a", null, "b", null }, StringUtils.tokenize("a,,b,", ","));
		assertEquals("x-y-z", StringUtils.replaceString("x.y.z", ".", "-"));
		assertEquals("one 2 one", StringUtils.replaceStringIgnoreCase("ONE 2 One", "one", "one"));
		// The first letter after a space or hyphen is uppercased and all other letters lowercased.
		assertEquals("Hello World-Wide", StringUtils.initCap("hELLO world-wIDE"));
		// Numbers are zero-padded to 15 digits.
		assertEquals("000000000000042", StringUtils.padNumber(42));
		assertEquals("   ", StringUtils.padding(3));
		assertTrue(StringUtils.checkLengthRange("abc", 2, 4));
		// The upper bound is exclusive: length 3 passes for the range 2 to 4, but length 4 fails.
		assertFalse(StringUtils.checkLengthRange("abcd", 2, 4));
		// All whitespace is removed, including tabs and newlines inside the text.
		assertEquals("abc", StringUtils.stripWhiteSpace(" a\tb\nc "));
		assertEquals("17", StringUtils.toString(17));
		assertEquals(Integer.valueOf(600), StringUtils.toInteger(600));
		assertNull(StringUtils.removeDuplicates(null));
	}
}

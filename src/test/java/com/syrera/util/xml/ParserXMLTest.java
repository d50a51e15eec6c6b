/*
 * Tests the ParserXML helpers that pull elements, attributes and text out of raw XML strings by
 * scanning the text. It also checks how names seen in child rows become a successor map and then
 * an ordering. Methods ending in M are the mandatory forms: they throw XMLParseError when the item
 * is missing or not a number.
 */
package com.syrera.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ParserXMLTest {

    /**
     * The sample puts <items> before <item>, so a lookup for "item" must not stop at the longer
     * name.
     */
    private static final String ORDER =
            "<order id=\"7\" total=\"12.5\"><items>all</items><item sku=\"a1\">first</item></order>";

    @Test
    void extractsElementsAttributesAndText() throws XMLParseError {
        String item = ParserXML.extractElement("item", ORDER);
        assertEquals("<item sku=\"a1\">first</item>", item);
        assertEquals("first", ParserXML.extractPCData(item));
        assertEquals("item", ParserXML.getElementName(item));
        assertEquals("a1", ParserXML.extractAttributeM("sku", item));
        assertEquals(7, ParserXML.extractAttributeInt("id", ORDER));
        assertEquals(12.5, ParserXML.extractAttributeDoubleM("total", ORDER));
        // Starting at 0, skipElement returns the index just past the closing tag, here the whole
        // length.
        assertEquals(ORDER.length(), ParserXML.skipElement("order", ORDER, 0));
        // When the element is unterminated, the text from its opening tag to the end is returned.
        assertEquals("<item", ParserXML.extractElement("item", "<order><item"));
        // Looking up "ku" must skip the "sku" attribute and find the exact name.
        assertEquals("2", ParserXML.extractAttribute("ku", "<item sku=\"a1\" ku=\"2\">"));
    }

    @Test
    void ordersChildNamesBySuccessors() throws XMLParseError {
        // For each child name, the map collects every name seen after it within the same row,
        // merged over all rows.
        Map<String, Set<String>> successors =
                ParserXML.getChildrenNames("<row><a>1</a><b>2</b><c>3</c></row><row><a>4</a><c>6</c></row>");
        assertEquals(Map.of("a", Set.of("b", "c"), "b", Set.of("c"), "c", Set.of()), successors);
        // orderNames puts each name before all of its successors.
        assertEquals("[a, b, c]", Arrays.toString(ParserXML.orderNames(successors)));
        // Here a precedes b in one row and follows it in the next, a cycle; the timeout fails the
        // test instead of letting it hang.
        Map<String, Set<String>> mixed = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> ParserXML.getChildrenNames("<row><a>1</a><b>2</b></row><row><b>3</b><a>4</a><c>5</c></row>\n"));
        List<String> ordered = Arrays.asList(ParserXML.orderNames(mixed));
        // Either order of a and b is accepted, but c must come last.
        assertEquals(Set.of("a", "b"), Set.copyOf(ordered.subList(0, 2)));
        assertEquals("c", ordered.get(2));
    }

    @Test
    void mandatoryCallsNameWhatIsMissingOrBad() {
        XMLParseError missing = assertThrows(XMLParseError.class,
                () -> ParserXML.extractElementM("price", ORDER));
        // The error message names the missing element.
        assertTrue(missing.getMessage().contains("price"));
        assertThrows(XMLParseError.class, () -> ParserXML.extractAttributeM("colour", ORDER));
        // A non-numeric value makes the Int and Double mandatory forms throw.
        assertThrows(XMLParseError.class, () -> ParserXML.extractAttributeIntM("bad", "<order bad=\"x\"/>"));
        assertThrows(XMLParseError.class, () -> ParserXML.extractAttributeDoubleM("bad", "<order bad=\"x\"/>"));
    }
}

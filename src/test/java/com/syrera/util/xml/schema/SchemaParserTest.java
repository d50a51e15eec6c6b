/*
 * Tests SchemaParser.parse, which reads XML Schema text into an XsSchema in which named types and
 * top-level elements are both looked up with getType. toString writes the schema back as XSD, and
 * getParameterNamesFor flattens a type into colon-separated paths paired with leaf types,
 * expanding referenced types. The tests also cover nested collections, anonymous types, a skipped
 * simple type and a repeated parse of text that is not a schema.
 */
package com.syrera.util.xml.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.syrera.util.xml.TrivialXML;
import com.syrera.util.xml.XMLParseError;

class SchemaParserTest {

    /**
     * A sequence with an optional note, a repeated item that refers to ItemType, and a required
     * currency attribute.
     */
    static final String ORDER_TYPE = "<xs:complexType name=\"OrderType\"><xs:sequence>"
            + "<xs:element name=\"id\" type=\"xs:int\"/>"
            + "<xs:element name=\"note\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"item\" type=\"ItemType\" maxOccurs=\"unbounded\"/>"
            + "</xs:sequence><xs:attribute name=\"currency\" type=\"xs:string\" use=\"required\"/></xs:complexType>\n";
    /**
     * Uses xs:all, so the writer must keep a second kind of collection apart from xs:sequence.
     */
    static final String ITEM_TYPE = "<xs:complexType name=\"ItemType\"><xs:all>"
            + "<xs:element name=\"sku\" type=\"xs:string\"/><xs:element name=\"qty\" type=\"xs:int\"/>"
            + "</xs:all></xs:complexType>\n";

    /**
     * Wraps the body in a schema root that binds the xs prefix to the standard XML Schema
     * namespace.
     */
    static String schema(String body) {
        return "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n" + body + "</xs:schema>";
    }

    @Test
    void readsTypesAndWritesThemBack() throws XMLParseError {
        XsSchema schema = SchemaParser.parse(schema(ORDER_TYPE + ITEM_TYPE + "<xs:element name=\"order\" type=\"OrderType\"/>\n"));
        String text = schema.toString();
        assertTrue(text.startsWith("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"), text);
        assertTrue(text.contains("<xs:complexType name=\"OrderType\">"), text);
        assertTrue(text.contains("<xs:sequence>"), text);
        assertTrue(text.contains("<xs:all>"), text);
        // Defaults are written out: maxOccurs="1" appears even though the input omitted it.
        assertTrue(text.contains("<xs:element name=\"note\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"1\"/>"), text);
        assertTrue(text.contains("maxOccurs=\"unbounded\"/>"), text);
        assertTrue(text.endsWith("</xs:schema>"), text);

        XsComplexType order = (XsComplexType) schema.getType("OrderType");
        assertEquals("currency", ((XsAttribute) order.getChild("currency")).getName());
        assertEquals("required", ((XsAttribute) order.getChild("currency")).getUse());
        // Unknown names give UNDEFINED rather than a count.
        assertEquals(0, order.getMinOccurs("note"));
        assertEquals(MayHaveChildren.UNBOUNDED, order.getMaxOccurs("item"));
        assertEquals(MayHaveChildren.UNDEFINED, order.getMaxOccurs("nothing"));
        // The children are the three elements plus the currency attribute, so 4.
        assertEquals(4, order.getChildren().size());

        // The top-level element resolves through OrderType, so it sees the same four children,
        // with the default of 1 for id's occurrences.
        XsElement element = (XsElement) schema.getType("order");
        assertEquals("ItemType", ((XsElement) element.getChild("item")).getType());
        assertEquals(1, element.getMinOccurs("id"));
        assertEquals(1, element.getMaxOccurs("id"));
        assertEquals(MayHaveChildren.UNBOUNDED, element.getMaxOccurs("item"));
        assertEquals(MayHaveChildren.UNDEFINED, element.getMinOccurs("nothing"));
        assertEquals(4, element.getChildren().size());
    }

    @Test
    void readsNestedCollectionsAndAnonymousTypes() throws XMLParseError {
        // The element has an anonymous complex type, an annotation, and a choice nested inside a
        // sequence.
        XsSchema schema = SchemaParser.parse(schema("<xs:element name=\"order\">"
                + "<xs:annotation><xs:documentation>An order</xs:documentation></xs:annotation>"
                + "<xs:complexType><xs:sequence><xs:element name=\"id\" type=\"xs:int\"/><xs:choice>"
                + "<xs:element name=\"item\" type=\"ItemType\" maxOccurs=\"unbounded\"/>"
                + "<xs:element name=\"note\" type=\"xs:string\"/>"
                + "</xs:choice></xs:sequence></xs:complexType></xs:element>\n" + ITEM_TYPE));
        assertTrue(schema.toString().contains("<xs:choice>"), schema.toString());
        XsElement item = (XsElement) ((XsElement) schema.getType("order")).getChild("item");
        // The item element's own children come from ItemType, which is declared after the element
        // that uses it.
        assertNotNull(item.getChild("sku"));
        List<String> names = new ArrayList<String>();
        for (ParameterInfo info : schema.getParameterNamesFor("doc", "order")) {
            names.add(info.getName() + " " + info.getType());
        }
        // The repeated item adds a "_X_" segment before ItemType's fields, and the choice members
        // are listed in line with the sequence.
        assertEquals(List.of("doc:order:id xs:int", "doc:order:item:_X_:sku xs:string",
                "doc:order:item:_X_:qty xs:int", "doc:order:note xs:string"), names);
    }

    @Test
    void refusesTextThatIsNoSchemaAgainFromTheCache() {
        XMLParseError first = assertThrows(XMLParseError.class, () -> SchemaParser.parse("<foo/>"));
        XMLParseError again = assertThrows(XMLParseError.class, () -> SchemaParser.parse("<foo/>"));
        // The second parse fails with a new error whose cause is the very instance from the first
        // attempt, so the failure was remembered.
        assertTrue(again.getCause() == first);
    }

    @Test
    void skipsSimpleTypesWithAWarning() throws XMLParseError {
        XsSchema schema = SchemaParser.parse(schema("<xs:simpleType name=\"Code\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n" + ITEM_TYPE));
        // The simple type is skipped with one warning, and the complex type after it is still
        // read.
        assertEquals(1, schema.warnings.size());
        assertNotNull(schema.getType("ItemType"));
        assertTrue(schema.toString().contains("name=\"ItemType\""));
    }

    @Test
    void flattensATypeIntoParameterPaths() throws XMLParseError {
        XsSchema schema = SchemaParser.parse(schema(ORDER_TYPE + ITEM_TYPE));
        List<String> names = new ArrayList<String>();
        for (ParameterInfo info : schema.getParameterNamesFor("order", "OrderType")) {
            names.add(info.getName() + " " + info.getType());
        }
        // The currency attribute yields no path; only elements are flattened, with "_X_" marking
        // the unbounded item.
        assertEquals(List.of("order:id xs:int", "order:note xs:string", "order:item:_X_:sku xs:string",
                "order:item:_X_:qty xs:int"), names);
        // Wrapping a name and its type in TrivialXML gives the same list as passing them
        // separately.
        assertEquals(schema.getParameterNamesFor("order", "OrderType"),
                schema.getParameterNamesFor(new TrivialXML("order", schema.getType("OrderType"))));
    }
}

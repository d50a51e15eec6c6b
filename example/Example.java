import com.syrera.util.cache.Cache;
import com.syrera.util.strings.StringUtils;
import com.syrera.util.xml.schema.ParameterInfo;
import com.syrera.util.xml.schema.SchemaParser;
import com.syrera.util.xml.schema.XsSchema;

/**
 * Uses the library as a caller would: reads a schema, keeps a value in a cache and escapes a text
 * for HTML. Run it against the built classes: java -cp target/classes example/Example.java
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // OrderType refers to ItemType, which is declared after it in the schema text.
        XsSchema schema = SchemaParser.parse(
                "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<xs:complexType name=\"OrderType\"><xs:sequence>"
                + "<xs:element name=\"id\" type=\"xs:int\"/>"
                + "<xs:element name=\"item\" type=\"ItemType\" maxOccurs=\"unbounded\"/>"
                + "</xs:sequence></xs:complexType>\n"
                + "<xs:complexType name=\"ItemType\"><xs:all>"
                + "<xs:element name=\"sku\" type=\"xs:string\"/><xs:element name=\"qty\" type=\"xs:int\"/>"
                + "</xs:all></xs:complexType>\n"
                + "</xs:schema>");
        System.out.println(schema);
        // The element name "order" and the type name "OrderType" are both passed; each parameter
        // is printed without an added line break.
        for (ParameterInfo parameter : schema.getParameterNamesFor("order", "OrderType")) {
            System.out.print(parameter);
        }

        // A name always maps to the same cache instance, so a second lookup of "example" sees this
        // entry.
        Cache cache = Cache.getCache("example");
        cache.put("greeting", "hello");
        System.out.println("cached: " + cache.get("greeting"));

        // The input holds &, <, >, double quotes and a non-ASCII letter.
        System.out.println(StringUtils.htmlEscape("Fish & chips <b>\"\u00e5\"</b>"));
    }
}

package com.syrera.util.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is designed as the heart of an easy to use but efficient XML
 * Parser This class uses primitives of string processing in order to parse XML
 * without regard to schema or DTD's. This is useful for quick and dirty parsing
 * of a known schema in which the overhead of a formal XML parse is undesired<br>
 * 1 - for simplicity this class doesn't consider namespaces 2 - the routines do
 * not check to ensure that the XML is actually valid, rather they tend to fail
 * gracefully 3 - the objects are designed knowing the tag names and element
 * occurrences of the constant xml document</br>
 *
 *
 */
public class ParserXML {

    /**
     * Searches the XML string for the element given, and then returns the index
     * of the next element
     *
     * @param elementName the name of the element
     * @param strXML      the XML string to be parsed
     * @param index       the index at which to start searching for the element
     * @return the index of the next element or the index of the end of the
     *         strXML if the element is not found
     */
    public static int skipElement(String elementName, String strXML, int index) throws XMLParseError {

        // A null string gives 0, not the end index that the other no-match cases return.
        if (strXML == null) {
            return 0;
        }
        if (elementName.indexOf("<") > -1) {
            throw new XMLParseError("Invalid tag name [" + elementName + "]", strXML, index);
        }
        String element = "<" + elementName;
        // The match is by prefix only, so a search for "ab" also stops at "<abc".
        int indexOpen = strXML.indexOf(element, index);
        if (indexOpen == -1) {
            return strXML.length();
        }
        int indexEnd = strXML.indexOf(">", indexOpen);
        // Only a "/>" directly before the first '>' after the opening marks it self-closing. A
        // "/>" in a later tag leaves closingIndex + 1 different from indexEnd.
        int closingIndex = strXML.indexOf("/>", indexOpen);
        // Self-closing element
        if (closingIndex + 1 == indexEnd) {
            return indexEnd + 1;
        }
        String closingTag = "</" + elementName + ">";
        // The element ends at the first closing tag of this name after the opening, with no count
        // of nesting. With none, it runs to the end of the string.
        index = strXML.indexOf(closingTag, indexOpen);
        if (index > -1) {
            index += closingTag.length();
        }
        else {
            index = strXML.length();
        }
        return index;
    }

    /**
     * Returns the name in the first tag, whether opening, closing or self-closing: "</item>" and
     * "<item id=\"3\"/>" both give "item". Without a tag, the text up to its first space comes
     * back. Null gives an empty string.
     */
    public static String getElementName(String element) {

        if (element == null) {
            return "";
        }
        int indexOpen = element.indexOf("<");
        int indexEnd = element.indexOf(">", indexOpen + 1);
        if ((indexOpen > -1) && (indexEnd > indexOpen)) {
            element = element.substring(indexOpen + 1, indexEnd).replace('/', ' ').trim();
        }
        indexEnd = element.indexOf(" ");
        if (indexEnd > -1) {
            element = element.substring(0, indexEnd);
        }
        return element;
    }

    /**
     * Maps the name of each child element to the names of the child elements
     * that follow it within the same parent element.
     */
    public static Map<String, Set<String>> getChildrenNames(String strXML) throws XMLParseError {

        // The root name comes from the first tag, and every element of that name in the string is
        // scanned as a separate parent.
        String name = getElementName(strXML);
        Map<String, Set<String>> successors = new HashMap<>();
        int index = 0;
        String element;
        String child;
        Set<String> thisRun = new HashSet<>();

        while (index < strXML.length()) {
            // Successors are collected per parent, so children of different parents never link.
            thisRun.clear();
            element = extractElement(name, strXML, index);
            element = extractPCData(element);
            // Once no further parent follows, skipElement returns the string length, which ends
            // the outer loop.
            index = skipElement(name, strXML, index);
            while ((element != null) && (element.length() > 0)) {
                child = getElementName(element);
                if (successors.get(child) == null) {
                    successors.put(child, new HashSet<String>());
                }
                // A child repeated within one parent lists itself: "<r><a/><b/><a/></r>" gives a
                // -> {a, b} and b -> {a}.
                for (String pred : thisRun) {
                    successors.get(pred).add(child);
                }
                thisRun.add(child);
                // This drops the child just read and any text before it, so the rest starts at the
                // next sibling or at its leading text.
                element = element.substring(skipElement(child, element, 0));
            }
        }
        return successors;
    }

    /**
     * Orders the names by the number of their successors, so that names with
     * more successors come first.
     */
    public static String[] orderNames(Map<String, Set<String>> successors) {
        // An empty map gives an empty array. Every key takes exactly one slot.
        String[] ans = new String[successors.size()];
        int index;
        String current;
        Set<String> targets;

        // For a -> {b, c}, b -> {c}, c -> {b}, a goes to slot 0, and b and c share the block
        // starting at 1. Since each lists the other, whichever the key set yields first keeps slot
        // 1.
        for (String element : successors.keySet()) {
            targets = successors.get(element);
            // The slot follows every name with more successors
            index = 0;
            for (Set<String> other : successors.values()) {
                if (other.size() > targets.size()) {
                    index++;
                }
            }
            // Names with the same successor count form a block with exactly as many slots as
            // members. The scans below therefore stop at the block's first empty slot and never
            // reach the next block.
            current = ans[index];
            if (current == null) {
                ans[index] = element;
            }
            else {
                // Names with as many successors fill the next slots: the element goes after each
                // one that lists it as a successor, and the rest move one slot on.
                while (current != null && successors.get(current).contains(element)) {
                    current = ans[++index];
                }
                while (current != null) {
                    ans[index] = element;
                    element = current;
                    current = ans[++index];
                }
                ans[index] = element;
            }
        }
        return ans;
    }

    /**
     * Looks for the element and returns the content of that element
     *
     * @param elementName name of the element to be found
     * @param strEntry    The XML string to be searched
     * @return The contents of the element found, including tags, or null if not
     *         found
     */
    public static String extractElement(String elementName, String strEntry) throws XMLParseError {
        return (extractElement(elementName, strEntry, 0));
    }

    /**
     * Looks for the element and returns the content of that element M is for
     * mandatory, meaning that it will throw an exception if the element is not
     * found.
     *
     * @param elementName name of the element to be found
     * @param strEntry    The XML string to be searched
     * @return The contents of the element found, including tags
     * @throws XMLParseError if the element is not found
     */
    public static String extractElementM(String elementName, String strEntry) throws XMLParseError {
        return (extractElementM(elementName, strEntry, 0));
    }

    /**
     * This method finds the attribute as given and returns the value thereof
     *
     * @param attribute the name of the attribute to search for
     * @param strXML    the source XML envelope string
     * @return the value of the attribute, or NaN if it is missing or not a number
     */
    public static double extractAttributeDouble(String attribute, String strXML) {

        String ans = extractAttribute(attribute, strXML);
        if (ans != null) {
            try {
                // parseDouble trims whitespace and accepts "NaN" and "Infinity", so a value of
                // "NaN" looks the same as a missing one.
                return Double.parseDouble(ans);
            }
            catch (NumberFormatException e) {
                // Nothing to do here, just return NaN
            }
        }
        return Double.NaN;
    }

    /**
     * This method finds the attribute as given and returns the value thereof
     *
     * @param attribute the name of the attribute to search for
     * @param strXML    the source XML envelope string
     * @return the value of the attribute
     */
    public static double extractAttributeDoubleM(String attribute, String strXML) throws XMLParseError {
        double ans = extractAttributeDouble(attribute, strXML);
        // Missing, malformed and "NaN" values all throw.
        if (Double.isNaN(ans)) {
            throw new XMLParseError(getElementName(strXML) +
                    " does not contain a valid number within attribute '" + attribute +
                    "'", strXML, 0);
        }
        return ans;

    }

    /**
     * This method finds the attribute as given and returns the value thereof
     *
     * @param attribute the name of the attribute to search for
     * @param strXML    the source XML envelope string
     * @return the value of the attribute, or 0 if it is not present
     * @throws XMLParseError if the attribute is not a valid integer
     */
    public static int extractAttributeIntM(String attribute, String strXML) throws XMLParseError {
        String ans = extractAttribute(attribute, strXML);
        if (ans != null) {
            try {
                // Unlike parseDouble, parseInt accepts no surrounding whitespace, so " 3" or an
                // empty value throws here. A missing attribute gives 0.
                return Integer.parseInt(ans);
            }
            catch (NumberFormatException e) {
                throw new XMLParseError(getElementName(strXML) +
                        " does not contain a valid integer within attribute '" + attribute +
                        "'", strXML, 0);
            }
        }
        return 0;
    }

    /**
     * This method finds the attribute as given and returns the value thereof
     * It is assumed the attribute is an integer
     *
     * @param attribute the name of the attribute to search for
     * @param strXML    the source XML envelope string
     * @return the value of the attribute, or 0 if it is missing or not an integer
     */
    public static int extractAttributeInt(String attribute, String strXML) {
        String ans = extractAttribute(attribute, strXML);
        if (ans != null) {
            try {
                // A stored 0, a missing value and a malformed one all give 0.
                return Integer.parseInt(ans);
            }
            catch (NumberFormatException e) {
                // Just return 0
            }
        }
        return 0;
    }

    /**
     * Returns the raw text between the double quotes, without entity decoding. Gives null if the
     * string is null, the name is absent or lies past the first '>', or the quotes are missing.
     */
    public static String extractAttribute(String attribute, String strXML) {

        if (strXML == null) {
            return null;
        }
        // Only attributes before the first '>' count, so only the first tag of the string is read.
        int indexEnd = strXML.indexOf(">");
        // The name must stand alone, before its '=', not inside the tag name or a longer name
        Matcher name = Pattern.compile("\\s" + Pattern.quote(attribute) + "\\s*=").matcher(strXML);
        // start() is the whitespace before the name, and adding 1 points at the name itself.
        int indexAttr = name.find() ? name.start() + 1 : -1;
        if ((indexEnd >= indexAttr) && (indexAttr != -1)) {
            int indexEqu = strXML.indexOf("=", indexAttr);
            if (indexEqu == -1) {
                return null;
            }
            // Only double quotes delimit a value, and the first one after the name must follow its
            // '='.
            int indexQuote = strXML.indexOf("\"", indexAttr);
            if ((indexQuote == -1) || (indexQuote < indexEqu)) {
                return null;
            }
            indexAttr = strXML.indexOf("\"", indexQuote + 1);
            // The closing quote must also come before the first '>'.
            if ((indexAttr == -1) || (indexAttr > indexEnd)) {
                return null;
            }
            else {
                return strXML.substring(indexQuote + 1, indexAttr);
            }
        }
        return null;

    }

    /**
     * This method finds the attribute as given and returns the value thereof
     *
     * @param attribute the name of the attribute to search for
     * @param strXML    the source XML envelope string
     * @return the value of the attribute
     * @throws XMLParseError if the attribute is not found or empty
     */
    public static String extractAttributeM(String attribute, String strXML) throws XMLParseError {
        String ans;
        ans = extractAttribute(attribute, strXML);
        // An empty value counts as missing.
        if ((ans == null) || (ans.length() == 0)) {
            throw new XMLParseError(getElementName(strXML) +
                    " does not have attribute '" + attribute + "'", strXML, 0);
        }
        return ans;
    }

    /**
     * This method extracts the element called PCDATA from the envelope XML
     * string given. The element should follow the accepted DTD format in which
     * #PCDATA should be the only element within the parent envelope.
     *
     * @param strXML the envelope string to be returned
     * @return envelope contents or null if it does not exist
     */
    public static String extractPCData(String strXML) {

        if (strXML == null) {
            return null;
        }
        // Returns the trimmed text between the first '>' and the last '<': "<a x=\"1\"> hi </a>"
        // gives "hi", "<a></a>" gives "", and child elements come back as inner markup. A
        // self-closing tag or text without tags gives null.
        int indexStart = strXML.indexOf(">");
        int indexEnd = strXML.lastIndexOf("<");
        if ((indexEnd >= indexStart) && (indexStart != -1)) {
            return strXML.substring(indexStart + 1, indexEnd).trim();
        }
        else {
            return null;
        }

    }

    /**
     * This method extracts the element called PCDATA from the envelope XML
     * string given. The element should follow the accepted DTD format in which
     * #PCDATA should be the only element within the parent envelope.
     *
     * @param strXML the envelope string to be returned
     * @return envelope contents
     * @throws XMLParseError if there is no PCData, that is if the strXML parameter is null
     */
    public static String extractPCDataM(String strXML) throws XMLParseError {
        String ans = extractPCData(strXML);
        // Throws for null, a self-closing element or text without tags, but not for empty content.
        if (ans == null) {
            throw new XMLParseError(getElementName(strXML) + " does not have PCData", strXML, 0);
        }
        return ans;
    }

    /**
     * Looks for the element and returns the content of that element
     *
     * @param elementName name of the element to be found
     * @param strXML      The XML string to be searched
     * @param indexStart  the index of the start of the search
     * @return The contents of the element found, including tags, or null if not
     *         found
     */
    public static String extractElement(String elementName, String strXML, int indexStart) throws XMLParseError {
        String openingTag;

        int nElementName = elementName.length();
        int nextIndex = indexStart + nElementName;
        // From indexStart at most the name's length in characters remains, too few for '<' plus
        // the name.
        if ((strXML == null) || (nextIndex >= strXML.length())) {
            return null;
        }
        if (indexStart > -1) {
            indexStart--;
        }
        openingTag = "<" + elementName;
        indexStart = strXML.indexOf(openingTag, indexStart);
        nextIndex = indexStart + nElementName;
        // Skip matches that are only a prefix of a longer tag name
        while ((nextIndex + 1 < strXML.length()) && (indexStart > -1)) {
            // A letter, digit, '_' or '$' after the name means a longer name, so the search moves
            // on. Any other character, including '-' and '.', ends the name, so "<item-list"
            // matches "item".
            if (Character.isJavaIdentifierPart(strXML.charAt(nextIndex + 1))) {
                indexStart = strXML.indexOf(openingTag, indexStart + 1);
                nextIndex = indexStart + nElementName;
            }
            else {
                break;
            }

        }
        // A match with nothing after the name at the very end of the string is accepted.
        if (indexStart > -1) {
            // The result runs from the opening '<' through the closing tag, or to the end of the
            // string when none follows.
            nextIndex = skipElement(elementName, strXML, indexStart);
            return strXML.substring(indexStart, nextIndex);
        }
        return null;
    }


    /**
     * Looks for the element and returns the content of that element the M tells
     * the parser that the element is mandatory and should throw an exception if
     * not found
     *
     * @param elementName name of the element to be found
     * @param strXML      The XML string to be searched
     * @param indexStart  the index of the start of the search
     * @return The contents of the element found, including tags
     * @throws XMLParseError if the element is not found
     */
    public static String extractElementM(String elementName, String strXML, int indexStart) throws XMLParseError {
        String ans = extractElement(elementName, strXML, indexStart);
        if (ans == null) {
            throw new XMLParseError(getElementName(strXML) + " does not have element '" + elementName + "'", strXML, indexStart);
        }
        return ans;
    }
}

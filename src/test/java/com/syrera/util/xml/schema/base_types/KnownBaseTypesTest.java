/*
 * Checks KnownBaseTypes.isValid, which tests a value against an XML Schema built-in type by name
 * and accepts anything for a name it does not know.
 */
package com.syrera.util.xml.schema.base_types;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class KnownBaseTypesTest {

    @Test
    void acceptsAndRefusesByBaseType() {
        // Surrounding spaces are tolerated for unsignedByte and boolean, boolean accepts
        // uppercase, and gYear accepts a negative four-digit year.
        String[][] valid = { { "positiveInteger", "1" }, { "nonNegativeInteger", "0" }, { "unsignedByte", " 255 " },
                { "boolean", " TRUE " }, { "gYear", "-0044" }, { "token", "a b" }, { "decimal", "12.50" },
                { "unsignedLong", "18446744073709551615" }, { "noSuchType", "<anything>" } };
        // Each entry goes just past a limit: zero for positive, two-digit years, double spaces in
        // a token, a leading space in a decimal, the unsignedLong maximum plus one, and markup in
        // a string.
        String[][] invalid = { { "positiveInteger", "0" }, { "nonNegativeInteger", "-1" }, { "unsignedByte", "256" },
                { "boolean", "yes" }, { "gYear", "99" }, { "token", "a  b" }, { "decimal", " 1" },
                { "unsignedLong", "18446744073709551616" }, { "string", "<b>" } };
        for (String[] v : valid) {
            assertTrue(KnownBaseTypes.isValid(v[0], v[1]), v[0] + " " + v[1]);
        }
        for (String[] v : invalid) {
            assertFalse(KnownBaseTypes.isValid(v[0], v[1]), v[0] + " " + v[1]);
        }
    }
}

package com.syrera.util.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringCompareTest {

    @Test
    void cloneOrdersAsTheComparatorDoes() {
        List<String> words = Arrays.asList("beta", "Alpha", "alphabet", "Gamma", "b", "ALPHA", "zeta", "\u00e9t\u00e9", "_x",
                "10", "\u0000", "\u0001");
        for (Comparator<String> source : List.of(String.CASE_INSENSITIVE_ORDER, Collections.<String>reverseOrder())) {
            StringCompare copy = StringCompare.clone(source);
            for (String a : words) {
                for (String b : words) {
                    assertEquals(Integer.signum(source.compare(a, b)), Integer.signum(copy.compare(a, b)), a + " vs " + b);
                }
            }
        }
    }
}

package com.syrera.util.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringCompareTest {

    @Test
    void cloneOrdersAsTheComparatorDoes() {
        Comparator<String> source = String.CASE_INSENSITIVE_ORDER;
        StringCompare copy = StringCompare.clone(source);
        List<String> words = Arrays.asList("beta", "Alpha", "alphabet", "Gamma", "b", "ALPHA", "zeta", "\u00e9t\u00e9", "_x", "10");
        for (String a : words) {
            for (String b : words) {
                assertEquals(Integer.signum(source.compare(a, b)), Integer.signum(copy.compare(a, b)), a + " vs " + b);
            }
        }
    }
}

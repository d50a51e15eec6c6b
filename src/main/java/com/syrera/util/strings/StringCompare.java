/*
 * Implements a string Comparator driven by a compact table that maps each char to a rank. names
 * holds the sorted start chars of ranges and values the offset for each range, so a char's rank is
 * the char minus its range's offset. compare walks two strings char by char and returns the first
 * non-zero rank difference, then breaks ties by length and handles nulls by stored signs. clone
 * builds such a table from any Comparator by sorting every char followed by '1' and '2' and
 * grouping the chars it cannot tell apart. toString prints the table as Java array initializers
 * that can be fed back to the constructor.
 */
package com.syrera.util.strings;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringCompare implements Comparator {
    /**
     * Range start chars in ascending order; entry i covers chars from names[i] up to names[i+1]-1.
     */
    private int[] names;
    /**
     * Per range, the offset subtracted from a char in that range to give its rank; values[i] pairs
     * with names[i].
     */
    private int[] values;
    /**
     * -1 or 1, returned as is when the first argument is null, so -1 puts null before any string.
     */
    private int nullsLast;
    /**
     * -1 or 1, returned when one string is a strict prefix of the other, with -1 placing the
     * shorter first.
     */
    private int shorterStringFirst;
    
    /**
     * Index of the last real range start (names.length - 3), used as the upper bound of searches
     * to the right.
     */
    private int length;
    
    public int compare(Object o1, Object o2) {
        if (o1 == o2)
            return 0; 
        if (o1 == null)
            return nullsLast;
        if (o2 == null)
            return -nullsLast;
        
        String s1 = o1.toString();
        String s2 = o2.toString();
        int length1 = s1.length();
        int length2 = s2.length();

        int length=length1;
        if (length2 < length)
            length=length2;

        // Equal chars skip the table lookup; differing chars with the same rank, such as two chars
        // that clone grouped together, give 0 and the scan goes on.
        for (int i=0; i < length; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 != c2) {
                int ans = compare(c1,c2);
                if (ans != 0)
                    return ans;
            }
        }
        // Reached only when every compared char ranked equal, e.g. "ab" against "abc".
        if (length1 < length2)
            return shorterStringFirst;
        if (length2 < length1)
            return -shorterStringFirst;
        return 0;
    }
    
    /**
     * First shrinks a[low..high] using the entries two places from either end, then bisects toward
     * key, and finally steps high back by one when a[high] exceeds key; compare(int, int) uses the
     * result as the index of the range holding key.
     */
    private static int binarySearch(int[] a, int key, int low, int high) {
        if (low < high) {

            // narrow the range by checking near both ends first
            if (key >= a[high-2])
                low = high - 2;
            else if (key <= a[low+2])
                high = low + 2;
            else {
                high -= 3;
                low += 3;
            }
            
            while (low < high) {
                int mid = (low + high) >> 1;
                int midVal = a[mid];

                if (midVal < key)
                    low = mid + 1;
                else if (midVal > key)
                    high = mid - 1;
                else
                    return mid; // key found
            }
        }

        // step back if high lies past the key
        if (a[high] > key)
            high--;
        return high;
    }
    
    /**
     * Index of the range found for c1 on the previous call; compare(int, int) starts its search
     * near it, so runs of chars from one range skip the binary search.
     */
    private int last1;
    /**
     * Count of char values, 65536; it also serves as the unset marker -NUMBER_OF_CHARS in clone
     * and as the first end sentinel.
     */
    public static final int NUMBER_OF_CHARS = 1 << 16;

    /**
     * Returns rank(c1) - rank(c2), where rank(c) = c - values[i] for the range i holding c. With
     * the table for a natural order, names {-2,-1,0,65536,65537}, values {0,0,0,-1,-1} and last1 =
     * 2, comparing 'a' (97) with 'b' (98) starts at index1 = 0 and falls to the scan, which stops
     * at 2. Since names[3] = 65536 exceeds 98, both chars share a range and the result is 97 - 98
     * = -1.
     */
    private int compare(int c1, int c2) {

        int index1 = last1-2;
        if (names[index1] > c1) {
            // to the left
            index1 = binarySearch(names, c1, 2, index1-1);
        }
        else if (names[index1+4] <= c1) {
            // to the right
            index1 = binarySearch(names, c1, index1+4, length);
        }
        else {
            // current
            index1 += 4;
            // Scans down from index1+4 to the last start not above c1; the tests above ensure
            // names[index1] <= c1, so the scan stops at index1 at the latest.
            while (names[--index1] > c1) {
                // empty body
            }
        }

        last1 = index1;

        int index2;
        if (names[index1] > c2) {
            // to the left
            index2 = binarySearch(names, c2, 2, index1-1);
        }
        else if (names[index1+1] > c2) {
            // c2 lies in the same range as c1, so both share one offset and the rank difference is
            // simply c1-c2.
            return c1-c2;
        }
        else {
            // to the right
            index2 = binarySearch(names, c2, index1+1, length);
        }

        return (c1-values[index1]) - (c2-values[index2]);
    }

    
    /**
     * Output is Java source with ten numbers per line in each array, and the booleans are
     * recovered from the signs, so the printed text rebuilds the same table through the
     * constructor.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append("int names[] = {");
        
        int index = 0;
        String op="";
        while (index < names.length) {
            int end = index + 10;
            if (end > names.length)
                end = names.length;
 
            buffer.append("\n\t");
 
            while (index < end) {
                buffer.append(op);
                op=",";
                buffer.append(names[index++]);
            }            
        }
        buffer.append("\n};\n");
        
        index=0;
        buffer.append("int values[] = {");
        
        op="";
        while (index < values.length) {
            int end = index + 10;
            if (end > values.length)
                end = values.length;
 
            buffer.append("\n\t");
 
            while (index < end) {
                buffer.append(op);
                op=",";
                buffer.append(values[index++]);
            }            
        }
        buffer.append("\n};\n");

        buffer.append("boolean nullsLast = ");
        buffer.append(nullsLast < 0);
        buffer.append(";\nboolean shorterStringFirst = ");
        buffer.append(shorterStringFirst < 0);
        buffer.append(";\n");
        
        return buffer.toString();
    }
    
    public StringCompare(int[] names, int[] values, boolean nullsLast, 
    boolean shorterStringFirst) {
        this.names = names;
        this.values = values;
        this.nullsLast = (nullsLast) ? -1 : 1;
        this.shorterStringFirst = (shorterStringFirst) ? -1 : 1;
        
        length = names.length - 3;
        // last1 starts at the middle of the table, so the first lookup tests a central window.
        last1 = names.length / 2;
    }
    
    /**
     * Every char value appears twice, once followed by '1' and once by '2', giving 2 * 65536
     * strings; chars a comparator cannot tell apart end up interleaved once sorted.
     */
    public static String[] getTestArray() {
        String[] ans = new String[2*NUMBER_OF_CHARS];
        for (int i=0; i < NUMBER_OF_CHARS; i++) {
            ans[2*i] = (char) i + "1";
            ans[2*i+1] = (char) i + "2";
        }
        return ans;
    }
    
    public static StringCompare clone(Comparator comparator) {
        String[] test = getTestArray();
        // Arrays.sort on objects is stable, so strings that compare equal keep their input order.
        Arrays.sort(test, comparator); 
        boolean nullsLast=true;
        try {
             // If the comparator throws NullPointerException on null, the flag keeps its value of
             // true.
             nullsLast = comparator.compare(null, "test") < 0;
        }
        catch (NullPointerException npe) {}
        boolean shortStringsFirst = comparator.compare("ab", "abc") < 0;
        
        return clone(test, nullsLast, shortStringsFirst);
    }
    
    /**
     * Turns the sorted probe strings into the range table: each group of chars that sort together
     * gets one rank, each char's offset is the char minus that rank, and consecutive chars with
     * equal offsets collapse into one range.
     */
    public static StringCompare clone(String[] sortedTest,  
    boolean nullsLast, boolean shortStringsFirst) {
        int[] offsets = new int[NUMBER_OF_CHARS];
        for (int i=0; i < NUMBER_OF_CHARS; i++) 
            offsets[i] = -NUMBER_OF_CHARS;
        int index = 0;
        Set same1 = new HashSet();
        Set same2 = new HashSet();
        int i=0;
        while (i < sortedTest.length) {
            same1.clear();
            same2.clear();
            // Reads strings until the chars seen with '1' match those seen with '2'. For a plain
            // order, 'a1','a2' closes a group of one, while a comparator that ties 'A' and 'a'
            // yields 'A1','a1','A2','a2' and one group {A, a}.
            do {
                char next = sortedTest[i].charAt(0);
                char second = sortedTest[i].charAt(1);
                i++;
                if (second == '1')
                    same1.add(new Character(next));
                else
                    same2.add(new Character(next));
            } while (i < sortedTest.length && !same1.equals(same2));
        
            // store each char's offset from its rank in the sort order
            Iterator iterator = same1.iterator();
            while (iterator.hasNext()) {
                Character c = (Character) iterator.next();
                int value = c.charValue() & 0xffff;
                offsets[value] = value - index;
            }
            index++;
        }
        
        int number_of_changes = 1;
        int replace = offsets[0];
        // -NUMBER_OF_CHARS marks unset slots. Char 0 takes the first assigned offset after it if it
        // is unset itself.
        if (index > 0) {
            i=1;
            while (replace == -NUMBER_OF_CHARS)
                replace = offsets[++i];
            offsets[0] = replace;
        }
        
        // Also counts the ranges: one for char 0, plus one at each char whose offset differs from
        // the one before it.
        for (i=1; i < NUMBER_OF_CHARS; i++) {
            if (offsets[i] == -NUMBER_OF_CHARS) {
                // fill unset chars with the last seen offset
                offsets[i] = replace;
            } 
            else {
                 replace = offsets[i];
            }
            if (offsets[i-1] != offsets[i])
                number_of_changes++;
        }

        // Four extra slots hold the front and end sentinels beside the ranges.
        int[] names = new int[number_of_changes+4];
        int[] values = new int[number_of_changes+4];
        
        // The sentinel entries -2, -1 at the front and NUMBER_OF_CHARS, NUMBER_OF_CHARS+1 at the end
        // bound every lookup, so names stays sorted and the searches never leave the array.
        names[0] = -2;
        values[0] = offsets[0];
        
        names[1] = -1;
        values[1] = offsets[0];
        
        names[2] = 0;
        values[2] = offsets[0];
        
        number_of_changes = 2;
        // Each change of offset opens a new range starting at that char, written after the three
        // front entries.
        for (i=1; i < NUMBER_OF_CHARS; i++) {
            if (offsets[i-1] != offsets[i]) {
                number_of_changes++;
                names[number_of_changes] = i;
                values[number_of_changes] = offsets[i];
            }
        }

        number_of_changes++;
        // Chars end at 65535, so no char falls at these end entries; their -1 offsets only fill
        // the slots.
        names[number_of_changes] = NUMBER_OF_CHARS;
        values[number_of_changes] = -1;
        
        number_of_changes++;
        names[number_of_changes] = NUMBER_OF_CHARS+1;
        values[number_of_changes] = -1;

        return new StringCompare(names, values, nullsLast, shortStringsFirst);
    }
}

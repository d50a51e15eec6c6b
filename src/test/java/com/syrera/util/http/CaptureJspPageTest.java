/*
 * Uses CaptureJspPage as a JspWriter: printed strings, numbers and written characters gather into
 * one string, and both clear and clearBuffer empty it.
 */
package com.syrera.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.servlet.jsp.JspWriter;

import org.junit.jupiter.api.Test;

class CaptureJspPageTest {

    @Test
    void capturesWhatIsPrinted() throws Exception {
        CaptureJspPage page = new CaptureJspPage();
        JspWriter out = page;
        out.print("total=");
        out.print(42);
        out.write("!".toCharArray(), 0, 1);
        assertEquals("total=42!", page.getResultingPage());
        out.clear();
        assertEquals("", page.getResultingPage());
        out.print(true);
        out.clearBuffer();
        assertEquals("", page.getResultingPage());
    }
}

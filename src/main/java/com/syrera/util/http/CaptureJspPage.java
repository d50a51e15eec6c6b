package com.syrera.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;

/**
 * Used to capture the output of a jsp page driven by JSP include method.  The system
 * captures as a string the results of the this JSP page assuming a JSP include was
 * only called once and thereafter clearBuffer was not called.
 */
public class CaptureJspPage extends JspWriter {
    private PrintWriter out;
    private ByteArrayOutputStream buffer;
    
    
    
    public String getResultingPage() {
        // The PrintWriter buffers internally, so it is flushed before reading or the tail of the
        // page may be missing.
        out.flush();
        // Bytes are decoded with the platform default charset, the same one the PrintWriter used
        // to encode them.
        return buffer.toString();
    }
    
    public CaptureJspPage() {
        // JspWriter.NO_BUFFER == none, 0
        // JspWriter.DEFAULT_BUFFER = auto, -1
        // JspWriter.UNBOUNDED_BUFFER = -2
        // a value > 0 is the size in bytes of the buffer
        super(10, true);
        // Output is collected in memory and read back with getResultingPage.
        buffer = new ByteArrayOutputStream(4096);
        out = new PrintWriter(buffer);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#clear()
     */
    @Override
    public void clear() throws IOException {
        out.flush();
        // clear and clearBuffer both discard everything captured so far, so the page is only whole
        // if neither is called after the include.
        buffer.reset();
    }

    /*
     * @see javax.servlet.jsp.JspWriter#clearBuffer()
     */
    @Override
    public void clearBuffer() throws IOException {
        out.flush();
        buffer.reset();
    }

    /*
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException {
        // After close, further prints are silently ignored by the PrintWriter, and
        // getResultingPage still returns what was captured.
        out.close();
    }

    /*
     * @see java.io.Writer#flush()
     */
    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /*
     * @see javax.servlet.jsp.JspWriter#getRemaining()
     */
    @Override
    public int getRemaining() {
        // A fixed value; the in-memory buffer grows as needed, so no real limit applies.
        return 8192;
    }

    /*
     * @see javax.servlet.jsp.JspWriter#newLine()
     */
    @Override
    public void newLine() throws IOException {
        // Uses the platform line separator, as PrintWriter.println does.
        out.println();
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(char)
     */
    @Override
    public void print(char value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(java.lang.Object)
     */
    @Override
    public void print(Object value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(java.lang.String)
     */
    @Override
    public void print(String value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(int)
     */
    @Override
    public void print(int value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(float)
     */
    @Override
    public void print(float value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(char[])
     */
    @Override
    public void print(char[] chars) throws IOException {
        out.print(chars);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(double)
     */
    @Override
    public void print(double value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(boolean)
     */
    @Override
    public void print(boolean value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#print(long)
     */
    @Override
    public void print(long value) throws IOException {
        out.print(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(char)
     */
    @Override
    public void println(char value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(long)
     */
    @Override
    public void println(long value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(int)
     */
    @Override
    public void println(int value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println()
     */
    @Override
    public void println() throws IOException {
        out.println();
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(float)
     */
    @Override
    public void println(float value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(java.lang.String)
     */
    @Override
    public void println(String value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(char[])
     */
    @Override
    public void println(char[] chars) throws IOException {
        out.println(chars);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(double)
     */
    @Override
    public void println(double value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(boolean)
     */
    @Override
    public void println(boolean value) throws IOException {
        out.println(value);
    }

    /*
     * @see javax.servlet.jsp.JspWriter#println(java.lang.Object)
     */
    @Override
    public void println(Object value) throws IOException {
        out.println(value);
    }

    /*
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        out.write(cbuf, off, len);
    }

}

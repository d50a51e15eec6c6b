/*
 * Tests how HttpUtils rewrites an HTML page for email: links are sent through a tracking prefix
 * with the target encoded after it, relative URLs are resolved against the page, form inputs are
 * removed, a footer is placed before the body end and small images are inlined. It also checks
 * that encodeURL and decodeURL round-trip, and it loads pages from a local HTTP server.
 */
package com.syrera.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpUtilsTest {

    /**
     * Prefix put in front of each tracked link; decodeURL gets only the data after it.
     */
    private static final String TRACKER = "http://tracker.example.com/follow?u=";

    @Test
    void relinksAPageForEmail() {
        String page = "<html><head><title>t</title></head><body>"
                + "<a href=\"page2.html\">next</a> <a href='../up.html'>up</a> <a href=\"mailto:a@example.org\">mail</a>"
                + "<form><input type=\"text\" name=\"q\"></form></body></html>";
        // The page sits in /dir/sub/ with a query, so "page2.html" resolves to /dir/sub/page2.html
        // and "../up.html" to /dir/up.html; the mailto link is not tracked.
        String mail = HttpUtils.relinkPageAsEmailMessage("http://www.example.org/dir/sub/index.html?id=3", page,
                "UNSUBSCRIBE", TRACKER);
        List<String> targets = new ArrayList<String>();
        // Collects every tracked href, in either quote style, and decodes the part after the
        // prefix.
        Matcher m = Pattern.compile("href=[\"'](" + Pattern.quote(TRACKER) + "[^\"']*)").matcher(mail);
        while (m.find()) {
            targets.add(HttpUtils.decodeURL(TRACKER, "", m.group(1).substring(TRACKER.length())));
        }
        assertEquals(List.of("http://www.example.org/dir/sub/page2.html", "http://www.example.org/dir/up.html"), targets);
        assertTrue(mail.contains("href=\"mailto:a@example.org\""));
        assertFalse(mail.toLowerCase().contains("<input"));
        assertTrue(mail.contains("UNSUBSCRIBE</body>"));
        // A base tag with the page URL, without its query, is inserted right after the opening
        // head tag.
        assertTrue(mail.contains("<head>\n<base href =\"http://www.example.org/dir/sub/index.html\"/>"));
    }

    @Test
    void decodeGivesBackWhatEncodeTook() {
        List<String> urls = new ArrayList<String>();
        urls.add("http://www.example.org/page0.html?x=0");
        for (int i = 1; i < 200; i++) {
            // 199 further URLs of varying length and content exercise the encoding.
            urls.add("https://shop.example.net/item/" + i * 7919 + "?q=" + Integer.toString(i * 104729, 36) + "&z=" + i);
        }
        for (String url : urls) {
            String link = HttpUtils.encodeURL(TRACKER, "", url);
            String data = link.substring(TRACKER.length());
            // Encoded data holds only URL-safe characters, so it needs no further escaping in a
            // link.
            assertTrue(data.matches("[A-Za-z0-9_.*~-]+"), data);
            assertEquals(url, HttpUtils.decodeURL(TRACKER, "", data));
        }
        // With an empty prefix the URL comes back unchanged.
        assertEquals("http://x", HttpUtils.encodeURL("", "", "http://x"));
        // Decoding short arbitrary data must return within the timeout, giving "/".
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertEquals("/", HttpUtils.decodeURL("http://t.example.com/f?u=", "", "AAAA")));
    }

    @Test
    void embedsSmallImagesAndLoadsPages() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Responses by path: a 100-byte image, a 5000-byte image, a small HTML page, an echo
            // of the request URI, and 404 for anything else.
            byte[] body = path.endsWith("small.png") ? new byte[100]
                    : path.endsWith("big.png") ? new byte[5000]
                    : path.endsWith("page.html") ? "<p>hello</p>".getBytes()
                    : path.endsWith("echo") ? exchange.getRequestURI().toString().getBytes() : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String site = "http://localhost:" + server.getAddress().getPort();
            String page = "<body><img src=\"/small.png\"><IMG  SRC = 'big.png'><img src=\"/missing.png\">"
                    + "<img alt=\"again\" src=\"/small.png\"><img src=/small.png alt=\"bare\"></body>";
            Map<String, byte[]> images = new HashMap<String, byte[]>();
            // With a limit of 1000 bytes, only small.png is inlined: big.png is 5000 bytes and
            // missing.png answers 404.
            String mail = HttpUtils.relinkContent(site + "/page.html", page, images, 1000);
            // The three references to small.png, quoted, after another attribute, and unquoted,
            // share one entry, named with an "image" prefix.
            assertEquals(1, images.size());
            String name = images.keySet().iterator().next();
            assertTrue(name.startsWith("image"));
            assertEquals(100, images.get(name).length);
            // Splitting on "cid:" plus the name yields one more piece than there are references,
            // so 3 means every small.png reference was rewritten.
            assertEquals(3, mail.split("cid:" + name, -1).length - 1);
            // Images that are not inlined keep their quote style and get an absolute URL.
            assertTrue(mail.contains("src='" + site + "/big.png'"));
            assertTrue(mail.contains("src=\"" + site + "/missing.png\""));

            assertEquals("<p>hello</p>", HttpUtils.loadPage(site + "/page.html"));
            String raw = assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> HttpUtils.loadPageRaw(site + "/page.html?x=1"));
            // loadPageRaw returns the status line and headers followed by the body.
            assertTrue(raw.startsWith("HTTP/1.1 200"), raw);
            assertTrue(raw.endsWith("<p>hello</p>"), raw);
            // The echo shows the request target was sent as the path alone, after the blank line
            // ending the headers.
            assertTrue(HttpUtils.loadPageRaw(site + "/echo").endsWith("\r\n\r\n/echo"));
        } finally {
            server.stop(0);
        }
    }
}

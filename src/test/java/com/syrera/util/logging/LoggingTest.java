/*
 * Tests ExceptionRegister's history of exceptions, LeakFinder's report of a resource that was
 * never closed, and ThreadLogger's tab-separated lines that tag each thread's log with its
 * session, user and request, also for a thread associated with another. Log lines are gathered by
 * a handler on the "ThreadLogger" java.util.logging logger; by the assertions, field 1 is the
 * session, 3 the user, 4 the request and 5 the event.
 */
package com.syrera.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import com.syrera.util.logging.base_exceptions.ExternalDataSourceException;
import com.syrera.util.logging.base_exceptions.LoggableExceptionImp;
import com.syrera.util.logging.base_exceptions.ResourceLeakExcepton;
import com.syrera.util.logging.base_exceptions.SyntaxErrorException;

class LoggingTest {

    @Test
    void exceptionsRegisterOnceAtWarningAndUp() {
        // The history is static and shared, so it is cleared before counting.
        ExceptionRegister.clearHistory();
        SQLException cause = new SQLException("table missing", "42S02");
        ExternalDataSourceException last = null;
        // The same exception built twice from the same cause registers once; its request is the
        // cause's SQL state.
        for (int i = 0; i < 2; i++) {
            last = new ExternalDataSourceException("lookup failed", cause);
        }
        assertEquals("42S02", last.getRequest());
        assertEquals(1, ExceptionRegister.getHistory().size());
        assertEquals(last, ExceptionRegister.getMostRecentLeak());

        SyntaxErrorException syntax = new SyntaxErrorException("outer", "request", 5,
                new SyntaxErrorException("inner", "inner request", 2));
        // The message lists each level's offset and text, tab-separated, from outer to inner, then
        // the innermost request.
        assertEquals("5\touter\n2\tinner\ninner request", syntax.getMessage());
        // Building the SyntaxErrorException does not add to the history.
        assertEquals(1, ExceptionRegister.getHistory().size());

        // An ordinary exception registers once wrapped in an ExceptionWrapper.
        ExceptionRegister.register(new ExceptionWrapper(new IllegalStateException("wrapped")));
        assertEquals(2, ExceptionRegister.getHistory().size());

        String html = new LoggableExceptionImp("shown").toHTML();
        // toHTML links to a source page and a javadoc page for the class the exception was built
        // in, here LoggingTest.
        assertTrue(html.contains("<A TARGET='JAVADOC' href='javadoc/com/syrera/util/logging/LoggingTest.java.html#"), html);
        assertTrue(html.contains("[<A TARGET='JAVADOC' href='javadoc/com/syrera/util/logging/LoggingTest.html'>javadoc</A>]"), html);
    }

    @Test
    void droppedLeakFinderIsReported() throws Exception {
        ExceptionRegister.clearHistory();
        LeakFinder closed = new LeakFinder("closed resource", "closed request");
        // Closed and then released, this finder must not be reported.
        closed.close();
        closed = null;
        // Never closed and unreachable at once, so collecting it should report its request.
        new LeakFinder("open resource", "leak request");
        // Collection is not guaranteed on request, so gc is retried up to 50 times until a report
        // appears.
        for (int i = 0; i < 50 && requests().size() < 1; i++) {
            System.gc();
            System.runFinalization();
            Thread.sleep(20);
        }
        assertEquals(List.of("leak request"), requests());
    }

    /**
     * Gathers the request of every ResourceLeakExcepton in the history.
     */
    private static List<String> requests() {
        List<String> ans = new ArrayList<String>();
        for (Object e : ExceptionRegister.getHistory()) {
            if (e instanceof ResourceLeakExcepton) {
                ans.add(((ResourceLeakExcepton) e).getRequest());
            }
        }
        return ans;
    }

    private static Handler collect(List<String> lines) {
        return new Handler() {
            public void publish(LogRecord record) {
                // Workers publish from several threads, so the shared list is locked for each add.
                synchronized (lines) {
                    lines.add(record.getMessage());
                }
            }
            public void flush() {}
            public void close() {}
        };
    }

    private HttpServletRequest request(String sessionId) {
        // A dynamic proxy session answers every call with the session id.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpSession.class }, (p, m, a) -> sessionId);
        // The request answers the listed methods and returns null for any other.
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                    switch (m.getName()) {
                    case "getSession": return session;
                    case "getRemoteUser": return "alice";
                    case "getRequestURI": return "/shop/cart";
                    case "getMethod": return "GET";
                    default: return null;
                    }
                });
    }

    @Test
    void threadsLoggingTogetherKeepTheirOwnRequest() throws Exception {
        List<String> lines = new ArrayList<String>();
        Handler handler = collect(lines);
        Logger.getLogger("ThreadLogger").addHandler(handler);
        List<Thread> workers = new ArrayList<Thread>();
        for (int t = 0; t < 4; t++) {
            String id = "S-" + t;
            HttpServletRequest request = request(id);
            workers.add(new Thread(() -> {
                ThreadLogger.log(this, ThreadLogger.START, request);
                for (int i = 0; i < 20000; i++)
                    ThreadLogger.associateWithCurrentThread(new Thread());
                ThreadLogger.log(this, ThreadLogger.RESUME, id, "svc", "m", "x");
            }));
        }
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
                for (Thread worker : workers)
                    worker.start();
                for (Thread worker : workers)
                    worker.join();
            });
        } finally {
            Logger.getLogger("ThreadLogger").removeHandler(handler);
        }
        // Each worker logs a start line and a resume line: 4 × 2 = 8.
        assertEquals(8, lines.size());
        for (String line : lines) {
            String[] f = line.split("\t");
            // On a resume line the id passed in field 6 must equal the session bound to the thread
            // in field 1, so no worker saw another's request.
            if (f[5].equals("resume"))
                assertEquals(f[6], f[1], line);
        }
    }

    @Test
    void threadLoggerTagsLinesWithTheRequest() throws Exception {
        List<String> lines = new ArrayList<String>();
        Handler handler = collect(lines);
        Logger.getLogger("ThreadLogger").addHandler(handler);
        HttpServletRequest request = request("S-77");
        // The latch makes the helper log only after the worker has associated it.
        CountDownLatch associated = new CountDownLatch(1);
        Thread helper = new Thread(() -> {
            try {
                associated.await();
            } catch (InterruptedException e) {
                return;
            }
            // The helper logs with no request of its own, so its line must carry the worker's
            // session, user and request.
            ThreadLogger.log("helper", ThreadLogger.RESUME, "sys", "svc", "m", "x");
        });
        helper.start();
        Thread worker = new Thread(() -> {
            ThreadLogger.log(this, ThreadLogger.START, request);
            ThreadLogger.associateWithCurrentThread(helper);
            associated.countDown();
            ThreadLogger.log(this, ThreadLogger.COMPLETE, request);
            ThreadLogger.log(this, ThreadLogger.START, "sys", "svc", "m", "x");
        });
        worker.start();
        worker.join(10000);
        helper.join(10000);
        // main runs on its own thread and adds two lines; the last is its complete line.
        Thread demo = new Thread(() -> ThreadLogger.main(new String[0]));
        demo.start();
        demo.join(10000);
        Logger.getLogger("ThreadLogger").removeHandler(handler);

        // Six lines: the worker's start and complete, the helper's resume, the worker's last
        // start, and the two from main.
        assertEquals(6, lines.size());
        assertTrue(lines.get(5).matches("ThreadLogger\t.*\tcomplete\tThreadLogger\ttestService\ttestMethod\targs"), lines.get(5));
        for (String line : lines.subList(0, 3)) {
            String[] f = line.split("\t");
            assertEquals("S-77", f[1], line);
            assertEquals("alice", f[3], line);
            assertEquals("/shop/cart", f[4], line);
        }
        // After complete the worker has no bound request, so its next start line shows
        // unknown_user.
        String[] alone = lines.get(3).split("\t");
        assertEquals("start", alone[5]);
        assertEquals("unknown_user", alone[3]);
        assertFalse(alone[4].startsWith("com.syrera.util.logging.ThreadLogger"), alone[4]);
    }
}

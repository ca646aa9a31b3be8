/*
 * Base for plug-in tests run under Robolectric: each test gets a new host, and both the host's
 * output and every line printed to System.out go into the one list out. JUnit runs this class's
 * @Before before a subclass's, so output is already captured when the subclass loads plug-ins.
 * call notes the list size, runs host lines, and returns only what they added. starting, one,
 * assertHas and assertCount then filter or check such lists by prefix or exact line.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.example.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Runs plug-ins through the start's host; out holds what the game got and what the stand-ins printed. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    /**
     * A CopyOnWriteArrayList, so lines added from another thread while a test iterates the list
     * don't throw ConcurrentModificationException.
     */
    protected final List<String> out = new CopyOnWriteArrayList<>();
    protected Host host;
    private PrintStream systemOut;

    @Before
    public void startHost() {
        systemOut = System.out;
        // Only println(String) is overridden, so other print calls reach the console without being
        // recorded; autoflush is on.
        System.setOut(new PrintStream(systemOut, true) {
            @Override
            public void println(String line) {
                PluginTest.this.out.add(line);
                super.println(line);
            }
        });
        // The host's own callback writes to the same list, so game-facing lines and printed lines
        // stay in arrival order.
        host = new Host(out::add);
    }

    @After
    public void stopHost() {
        // Puts the real stream back so later tests don't write into this test's list.
        System.setOut(systemOut);
    }

    protected void load(String config, String... classNames) throws Exception {
        host.load(new JSONObject(config), classNames);
    }

    /** Runs calls lines, and returns only what they produced. */
    protected List<String> call(String... lines) throws Exception {
        int from = out.size();
        for (String line : lines) {
            host.call(line);
        }
        // subList is a view, so it is copied; lines added later don't change the returned list.
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** A server that answers every request with an HTML error page, as a proxy may; returns its base URL. */
    protected static String htmlServer() throws Exception {
        // Port 0 lets the system pick a free port, read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 with an HTML body, so a client that checks only the status still gets a
            // page it must fail to parse.
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Keeps the lines' order; returns an empty list when none match.
     */
    protected static List<String> starting(List<String> lines, String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                found.add(line);
            }
        }
        return found;
    }

    /** The JSON of the one line that starts with prefix. */
    protected static JSONObject one(List<String> lines, String prefix) throws Exception {
        List<String> found = starting(lines, prefix);
        // Fails on both zero and several matches.
        if (found.size() != 1) {
            fail("expected one line starting with '" + prefix + "' in " + lines);
        }
        String line = found.get(0);
        // The JSON starts at the first brace; a line without one gives indexOf -1 and substring
        // throws.
        return new JSONObject(line.substring(line.indexOf('{')));
    }

    protected static void assertHas(List<String> lines, String line) {
        if (!lines.contains(line)) {
            fail("'" + line + "' not in " + lines);
        }
    }

    protected static void assertCount(int n, List<String> lines, String prefix) {
        // The whole list is the failure message, to show what was actually printed.
        assertEquals(lines.toString(), n, starting(lines, prefix).size());
    }
}

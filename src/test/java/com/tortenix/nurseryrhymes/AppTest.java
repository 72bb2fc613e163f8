/*
 * Starts one HTTP server on the loopback address when the class loads, points the system
 * properties nurseryrhymes.url.primary and nurseryrhymes.url.secondary at two path prefixes on it,
 * and empties it before every test. Subclasses fill served, launch the app through Host, and read
 * requests to count the fetches made. The other helpers write preferences and the song database
 * directly, so a test can begin as if an earlier run had already happened.
 */
package com.tortenix.nurseryrhymes;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each test in the app's host, with an update server on this machine whose content the test
 * sets: served maps a path under /primary/ or /secondary/ to its body; other paths answer 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared between the server's thread and the test's thread, hence the concurrent map; keys are
     * whole request paths such as /primary/nurseryrhymes.xml.
     */
    static final Map<String, String> served = new ConcurrentHashMap<String, String>();
    /**
     * Counts every request, including those answered 404, so a test can tell how many fetches took
     * place.
     */
    static final AtomicInteger requests = new AtomicInteger();

    static {
        try {
            // Port 0 lets the system pick a free port, which is read back below to build the URLs.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                String body = served.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A missing or empty body sends length -1, which HttpServer takes as no response
                // body; a missing one also gets status 404.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // Both prefixes end in a slash, matching served keys such as
            // /primary/nurseryrhymes.xml.
            System.setProperty("nurseryrhymes.url.primary", url + "/primary/");
            System.setProperty("nurseryrhymes.url.secondary", url + "/secondary/");
        } catch (Exception e) {
            // A failure here stops every subclass from loading, rather than letting tests run with
            // no server.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void clearServer() {
        // The server state is static and outlives each test, so clearing it here keeps one test's
        // feed and count out of the next.
        served.clear();
        requests.set(0);
    }

    static void preference(String key, boolean value) {
        // commit() writes synchronously, so the value is in place before the app next reads the
        // default preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean(key, value).commit();
    }

    static View view(Host host, int id) {
        // Searches only the top activity's window, not any dialog shown over it.
        return host.top().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The update file that EmsXmlHandler reads, one song per title, with ids from 1. */
    static String songs(String... titles) {
        // Example: songs("Twinkle") gives one song with F1 1, F2 Twinkle, F3 the escaped text
        // <b>Twinkle</b> sung, F4 vid1 and an empty F5; the escaping lets a parser read the markup
        // as text.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<songs>\n");
        for (int i = 0; i < titles.length; i++) {
            xml.append("<song><F1>").append(i + 1).append("</F1><F2>").append(titles[i])
                    .append("</F2><F3>&lt;b&gt;").append(titles[i]).append("&lt;/b&gt; sung</F3><F4>vid")
                    .append(i + 1).append("</F4><F5></F5></song>\n");
        }
        return xml.append("</songs>\n").toString();
    }

    /** Stores songs as an earlier update did, and stamps the time of that update. */
    static void stored(long lastUpdate, String... titles) {
        MSDatabaseHelper dh = new MSDatabaseHelper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < titles.length; i++) {
            // The same values that songs() would serve, so stored and downloaded songs look alike.
            dh.insertItem("" + (i + 1), titles[i], "<b>" + titles[i] + "</b> sung", "vid" + (i + 1), "");
        }
        // LastUpdate holds milliseconds as a string; UpdateTest passes the current time minus some
        // days so that the data looks older.
        dh.updatePreference("LastUpdate", "" + lastUpdate);
        dh.closeDatabase();
    }
}

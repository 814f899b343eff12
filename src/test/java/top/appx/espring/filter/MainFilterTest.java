/*
 * Starts an embedded Jetty server with MainFilter on every path and waits for the firstUser thread
 * so the admin user exists. It then sends HTTP requests and checks JSON bodies, status codes,
 * redirects and routing. All tests share one server and one in-memory user store, so user counts
 * and ids depend on which tests ran first, and assertions avoid fixed totals.
 */
package top.appx.espring.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.Enumeration;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;

import com.alibaba.fastjson.JSON;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MainFilter在嵌入式Jetty中运行示例web应用的测试
 */
public class MainFilterTest {
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back from the connector
        // once the server is running.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addFilter(MainFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Joining firstUser makes sure admin is stored with id 1 before any request; a thread that
        // has already ended is missing from this snapshot and needs no wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("firstUser")) {
                thread.join();
            }
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection request(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects are not followed, so a test can see the 302 status and its Location header.
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    private static String body(HttpURLConnection conn) throws IOException {
        // Error results from the framework still arrive with status 200 and a JSON body, so this
        // check also passes on failures reported as JSON.
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void addBindsEntityAndSessionThenListShowsIt() throws Exception {
        // The created value is encoded with %20 for the space between date and time, in the form
        // yyyy-MM-dd HH:mm:ss.
        HttpURLConnection add = request("/user.do?action=add&name=bob&age=30&created=2024-01-02%2003:04:05");
        assertEquals("{\"success\":true}", body(add));
        // A session cookie appears because the add action takes an HttpSession.
        assertTrue(add.getHeaderField("Set-Cookie").startsWith("JSESSIONID="));
        String list = body(request("/user.do?action=list"));
        // Keys come out in alphabetical order; only the part before the id value is matched,
        // because the id depends on earlier adds.
        assertTrue(list, list.contains("\"age\":30,\"created\":\"2024-01-02 03:04:05\",\"id\":"));
        assertTrue(list, list.contains("\"name\":\"bob\""));
        assertTrue(list, list.contains("\"id\":1,\"name\":\"admin\""));
    }

    @Test
    public void getChecksTheIdAndUnknownActionsFail() throws Exception {
        assertTrue(body(request("/user.do?action=get&id=1")).contains("\"name\":\"admin\""));
        assertEquals("{\"msg\":\"no user with id 999\",\"success\":false}", body(request("/user.do?action=get&id=999")));
        assertEquals("{\"msg\":\"必须提供参数 'id'\",\"success\":false}", body(request("/user.do?action=get")));
        HttpURLConnection nope = request("/user.do?action=nope");
        assertEquals("{\"msg\":\"not found the action:nope\",\"success\":false}", body(nope));
        assertEquals("application/json;charset=utf-8", nope.getContentType());
    }

    @Test(expected = ServletException.class)
    public void initFailureStopsTheFilter() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The replacement loader fails on getResources, so the scan in InitMethod.init fails at
        // once; the old loader is restored in finally so later tests are unaffected.
        Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
            @Override
            public Enumeration<URL> getResources(String name) throws IOException {
                throw new IOException("unreadable");
            }
        });
        try {
            new MainFilter().init(null);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @Test
    public void stringResultRedirects() throws Exception {
        HttpURLConnection conn = request("/user.do?action=home");
        assertEquals(302, conn.getResponseCode());
        assertTrue(conn.getHeaderField("Location").endsWith("/user.do?action=list"));
    }

    @Test
    public void routesByControllerPathElseDownTheChain() throws Exception {
        // A path without .do still reaches the user controller, while an unknown controller or a
        // .html suffix passes down the chain and ends in 404.
        assertTrue(body(request("/user?action=list")).startsWith("["));
        assertEquals(404, request("/nothing.do?action=list").getResponseCode());
        assertEquals(404, request("/user.html?action=list").getResponseCode());
    }

    @Test
    public void requestMappingRoutesByPathAndParams() throws Exception {
        // The expected count comes from the current list size, since other tests may already have
        // added users; a missing or different format parameter gives 404.
        int users = JSON.parseArray(body(request("/user.do?action=list"))).size();
        assertEquals(String.valueOf(users), body(request("/stats/count.do?format=json")));
        assertEquals(404, request("/stats/count.do").getResponseCode());
        assertEquals(404, request("/stats/count.do?format=xml").getResponseCode());
    }
}

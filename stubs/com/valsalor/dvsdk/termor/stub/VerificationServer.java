// Stand-in for the ad-verification server that the SDK in com.valsalor.dvsdk.termor talks to: a small local HTTP server on 127.0.0.1.
package com.valsalor.dvsdk.termor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers mobinit.json with a configuration (a new session id each time, its own address under
 * "a", the client mode and limits it was started with, the "jse" scripts), mobVisit.json with a
 * new impression id and event.gif with 200. Every request is kept as "path?query". While failing,
 * every request is kept and answered 503.
 */
public class VerificationServer {

    /** JVM-wide setting: host:port that https connections are sent to, over plain http. */
    public static final String ROUTE_PROPERTY = "dvsdk.stub.server";

    private final String mode;
    private final long viewabilityPeriod;
    private final long tagInspectionPeriod;
    private final int bootstrapRetryLimit;
    private final int errorLimit;
    private final String[] feedback;
    private final List<String> requests = new ArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();
    private final AtomicInteger impressions = new AtomicInteger();
    private volatile boolean failing;
    private volatile String visitAnswer;
    private HttpServer server;

    /**
     * @param mode                client mode code sent under "mod" ("1" publisher, "2" agency, "3" advertiser)
     * @param viewabilityPeriod   viewability inspection period ("vi")
     * @param tagInspectionPeriod tag inspection period ("hi")
     * @param bootstrapRetryLimit failed page answers allowed ("hir")
     * @param errorLimit          error events allowed ("err")
     * @param feedback            the "fb" list, e.g. "errfb"
     */
    public VerificationServer(String mode, long viewabilityPeriod, long tagInspectionPeriod, int bootstrapRetryLimit, int errorLimit,
                              String... feedback) {
        this.mode = mode;
        this.viewabilityPeriod = viewabilityPeriod;
        this.tagInspectionPeriod = tagInspectionPeriod;
        this.bootstrapRetryLimit = bootstrapRetryLimit;
        this.errorLimit = errorLimit;
        this.feedback = feedback;
    }

    public VerificationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (address().equals(System.getProperty(ROUTE_PROPERTY))) {
            System.clearProperty(ROUTE_PROPERTY);
        }
        server.stop(0);
    }

    /** host:port of this server, as the configuration hands it out under "a". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** While set, mobVisit.json is answered 200 with this body instead of a new impression id. */
    public void setVisitAnswer(String body) {
        this.visitAnswer = body;
    }

    /** The requests received so far, oldest first, each as "path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Sends every https URL this JVM opens to this server over plain http, whatever host it
     * names. The handler factory is installed once per JVM and reads the target at connect time;
     * with no server routed, https connections fail instead of leaving the machine.
     */
    public VerificationServer routeHttpsHere() {
        System.setProperty(ROUTE_PROPERTY, address());
        synchronized (System.class) {
            if (System.getProperty(ROUTE_PROPERTY + ".installed") == null) {
                URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        String target = System.getProperty(ROUTE_PROPERTY);
                        if (target == null) {
                            throw new IOException("no stand-in server routed for " + url.getHost());
                        }
                        return new URL("http://" + target + url.getFile()).openConnection(Proxy.NO_PROXY);
                    }
                } : null);
                System.setProperty(ROUTE_PROPERTY + ".installed", "true");
            }
        }
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(query == null ? path : path + "?" + query);
        }
        String body = null;
        int status = 200;
        if (failing) {
            status = 503;
        } else if (path.endsWith("/mobinit.json")) {
            body = configuration();
        } else if (path.endsWith("/mobVisit.json")) {
            body = visitAnswer != null ? visitAnswer : "{\"impid\":\"imp-" + impressions.incrementAndGet() + "\"}";
        } else if (!path.endsWith("/event.gif")) {
            status = 404;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body == null ? "image/gif" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String configuration() {
        StringBuilder fb = new StringBuilder();
        for (String f : feedback) {
            fb.append(fb.length() == 0 ? "" : ",").append('"').append(f).append('"');
        }
        // The page scripts: each calls the tag's page object, with the placeholders the SDK fills in.
        String jse = "{\"infq\":\"window.dvTag ? dvTag.info({TagImpId}) : -1\","
                + "\"gimp\":\"window.dvTag ? dvTag.bootstrap() : -1\","
                + "\"comp\":\"window.dvTag && dvTag.companion({SDKImpId})\","
                + "\"inf\":\"window.dvTag ? dvTag.page() : -1\","
                + "\"fipx\":\"window.dvTag && dvTag.rendered({SDKImpId}, {tpsServerAddress})\"}";
        return "{\"js\":\"javascript:void(0);\",\"a\":\"" + address() + "\""
                + ",\"sessid\":\"sess-" + sessions.incrementAndGet() + "\""
                + ",\"vi\":" + viewabilityPeriod + ",\"hi\":" + tagInspectionPeriod + ",\"hir\":" + bootstrapRetryLimit + ",\"lmrm\":0"
                + ",\"fb\":[" + fb + "],\"err\":" + errorLimit + ",\"mod\":\"" + mode + "\",\"set\":0"
                + ",\"jse\":" + jse + ",\"cd\":[]}";
    }
}

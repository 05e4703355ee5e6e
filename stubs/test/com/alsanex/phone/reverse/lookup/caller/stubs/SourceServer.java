// Stand-in for the web sources: an HTTP server on this machine that serves a data file.
package com.alsanex.phone.reverse.lookup.caller.stubs;

import com.sun.net.httpserver.HttpServer;

import org.jsoup.nodes.Entities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the web sources that the scraper reads, which these machines can't reach: an HTTP
 * server on this machine that answers every request with one page holding, for the number in the
 * digits of the request path, each source's records in the markup that its fetch method parses.
 *
 * The data file has a row a line, tab-separated: the number's ten digits, the source (by the
 * scraper's switch), then the source's fields; lines starting with # are comments.
 * ff: city, state, carrier, line type            nt: caller, call type
 * wc: name, location, phone type                 fo: name, business address, personal address
 * td: name, location                             ok: name, location
 * tt: name, street, city, state, zip, age        br: name, street, city, state, zip
 * uspb: name, age, address, region, related names (comma-separated)
 */
public class SourceServer {
    private static final String[] SOURCES = {"ff", "nt", "wc", "fo", "td", "ok", "tt", "br", "uspb"};

    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;
    private final Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private final Map<String, Integer> passing = new ConcurrentHashMap<>();

    public SourceServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The number is made only of the digits in the request path, so the host, the query
            // string and the source asked make no difference.
            String number = exchange.getRequestURI().getPath().replaceAll("\\D", "");
            int n = asked.computeIfAbsent(number, key -> new AtomicInteger()).incrementAndGet();
            CountDownLatch hold = holds.get(number);
            if (hold != null && n > passing.get(number)) {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = page(number).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The reply is always status 200 with an HTML page, even for a number with no rows, so
            // no source ever fails here the way a real site can.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Lets the number's next requests up to the given count through at once; those after them
     * wait, up to ten seconds, until release.
     */
    public void hold(String number, int count) {
        asked.put(number, new AtomicInteger());
        passing.put(number, count);
        holds.put(number, new CountDownLatch(1));
    }

    public void release(String number) {
        holds.remove(number).countDown();
    }

    /**
     * How many requests for the number have come in since it was held.
     */
    public int asked(String number) {
        return asked.get(number).get();
    }

    /**
     * The address that every source asks; TextCodec reads it from the property "lookup.sources".
     */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private String page(String number) {
        StringBuilder page = new StringBuilder("<html><body>");
        int n = 0;
        // The area-code tables come first: fetchAreaInfo reads the page's second table.
        for (String source : SOURCES) {
            for (String[] row : rows) {
                if (row[0].equals(number) && row[1].equals(source)) {
                    String[] f = new String[row.length - 2];
                    for (int i = 0; i < f.length; i++) {
                        f[i] = Entities.escape(row[i + 2]);
                    }
                    page.append(markup(source, number, f, n++));
                }
            }
        }
        return page.append("</body></html>").toString();
    }

    private static String markup(String source, String number, String[] f, int n) {
        switch (source) {
            case "ff":
                return "<table><tr><td>" + number + "</td></tr></table><table><tr><td>" + number.substring(0, 3)
                        + "</td><td>" + number.substring(3, 6) + "</td><td>" + f[0] + "</td><td>" + f[1]
                        + "</td><td>" + f[2] + "</td><td>" + f[3] + "</td></tr></table>";
            case "nt":
                return "<ul class=\"callDetails\">" + (f[0].isEmpty() ? "" : "<li>Caller: " + f[0] + "</li>")
                        + (f[1].isEmpty() ? "" : "<li>Call type: " + f[1] + "</li>") + "</ul>";
            case "wc":
                return "<div id=\"callerid\"><h2>" + f[0] + "</h2><h3 class=\"location\">" + f[1]
                        + "</h3><img class=\"symbol\" alt=\"" + f[2] + "\"></div>";
            case "fo":
                return "<div id=\"list_item_" + n + "\"><div class=\"cname\">" + f[0] + "</div>"
                        + (f[1].isEmpty() ? "" : "<div class=\"adr_b\">" + f[1] + "</div>")
                        + (f[2].isEmpty() ? "" : "<div class=\"adr_p\">" + f[2] + "</div>") + "</div>";
            case "td":
                return "<ul><li class=\"directorio\"><h3>" + f[0] + "</h3><p>" + f[1] + "</p></li></ul>";
            case "ok":
                return "<table><tr class=\"ss_tr_" + n + "\"><td>" + number + "</td><td>" + f[0] + "</td><td>" + f[1]
                        + "</td></tr></table>";
            case "tt":
                return "<div class=\"search-record record-overview col-md-5\"><a>" + f[0]
                        + "</a><span itemprop=\"streetAddress\">" + f[1] + "</span><span itemprop=\"addressLocality\">"
                        + f[2] + "</span><span itemprop=\"addressRegion\">" + f[3] + "</span><span itemprop=\"postalCode\">"
                        + f[4] + "</span></div><div class=\"record-age\"><span class=\"active\">" + f[5] + "</span></div>";
            case "br":
                return "<id>" + number + "</id><name>" + f[0] + "</name><address1>" + f[1] + "</address1><city>" + f[2]
                        + "</city><state>" + f[3] + "</state><zip>" + f[4] + "</zip>";
            default:
                StringBuilder related = new StringBuilder();
                String[] names = f[4].split(",");
                for (int i = 0; i < names.length; i++) {
                    related.append("<span itemprop=\"relatedTo\">").append(names[i]).append(i < names.length - 1 ? "," : "").append("</span>");
                }
                return "<div class=\"ls_contacts-people-finder-wrapper\"><h3 class=\"ls_number-text\">(" + number.substring(0, 3)
                        + ") " + number.substring(3, 6) + "-" + number.substring(6) + " " + f[0] + "," + f[1]
                        + "</h3></div><div class=\"ls_contacts-block ls_contacts-group\"><p class=\"ls_contacts__text\">" + f[2]
                        + "</p><span>" + f[3] + "</span></div>" + related;
        }
    }
}

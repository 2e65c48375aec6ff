/*
 * Covers push notifications and restlike HTTP requests through the bindings. The first test
 * registers the receiving identity for notifications and captures log output through a LogWriter.
 * It sends that identity an E2E message, then turns the logged push line into notification
 * reports, which must match for the recipient and not for the sender. The second test points the
 * restlike functions at a local echo server that replies with the method, body and Authorization
 * header, so each reply shows what the request carried.
 */
package bindings;

import static bindings.Clients.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotificationRestTest {
    @TempDir
    Path dir;

    @Test
    void deliveredMessagesArePushedAndReported() throws Exception {
        Cmix bob = online(dir.resolve("b"));
        E2e[] p = partners(online(dir.resolve("a")), bob);
        List<String> log = new CopyOnWriteArrayList<>(), services = new CopyOnWriteArrayList<>();
        // Every report from the tracker is kept, so that a later one can be picked below.
        bob.trackServices((json, err) -> services.add(new String(json)));
        p[1].addService("e2e", new Heard());
        Bindings.registerForNotifications(p[1].getID(), "token");
        Bindings.registerLogWriter(log::add);
        p[0].sendE2E(1, p[1].getReceptionID(), "hi".getBytes(), Bindings.getDefaultE2EParams());
        await(() -> log.stream().anyMatch(l -> l.startsWith("INFO: push token: ")));
        // A null writer stops further log lines from landing in the list.
        Bindings.registerLogWriter(null);
        // substring(6) drops the 6 characters of "INFO: ", leaving "push token: " and the pushed
        // values.
        String push = log.stream().filter(l -> l.startsWith("INFO: push")).findFirst().get().substring(6);
        // Uses the second services report that arrived, not the first.
        byte[] tracked = services.get(1).getBytes();
        JsonNode report = JSON.readTree(Bindings.getNotificationsReport(p[1].getID(), push, tracked)).get(0);
        // JsonNode's text of a true boolean is "true", so the three parts join as "true e2e
        // heard".
        assertEquals("true e2e heard", report.get("ForMe") + " " + report.get("Type").asText() + " " + new String(report.get("Source").binaryValue()));
        assertFalse(JSON.readTree(Bindings.getNotificationsReport(p[0].getID(), push, tracked)).get(0).get("ForMe").asBoolean());
        // Nothing after the last ": " gives a comma-separated pair, so building the report must
        // throw.
        assertThrows(Exception.class, () -> Bindings.getNotificationsReport(p[1].getID(), "push token: x", tracked));
        // A repeated registration must be refused; unregistering then works once, and a second
        // unregistration must throw.
        assertThrows(Exception.class, () -> Bindings.registerForNotifications(p[1].getID(), "token"));
        Bindings.unregisterForNotifications(p[1].getID());
        assertThrows(Exception.class, () -> Bindings.unregisterForNotifications(p[1].getID()));
    }

    @Test
    void restlikeRequestsReachTheServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", x -> {
            // The reply is "method body auth"; getFirst gives null when no Authorization header
            // came, which prints as "null".
            byte[] r = (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes()) + " " + x.getRequestHeaders().getFirst("Authorization")).getBytes();
            x.sendResponseHeaders(200, r.length);
            x.getResponseBody().write(r);
            x.close();
        });
        server.start();
        try {
            Cmix c = client(dir);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] url = (base + "/echo").getBytes();
            // The base64 of the client's reception ID, expected as the Authorization value of the
            // authenticated call.
            String id = Base64.getEncoder().encodeToString(JSON.readTree(c.makeLegacyReceptionIdentity()).get("ID").binaryValue());
            // Method code 2 is POST, and no auth header is sent.
            assertEquals("POST hi null", new String(Bindings.restlikeRequest(c.getID(), 2, url, "hi".getBytes())));
            assertEquals("PUT x null", new String(Bindings.requestRestLike(c.getID(), "PUT".getBytes(), url, "x".getBytes())));
            // Code 4 is DELETE; the empty body leaves two spaces before the ID.
            assertEquals("DELETE  " + id, new String(Bindings.restlikeRequestAuth(c.getID(), 4, url, new byte[0])));
            List<String> async = new CopyOnWriteArrayList<>();
            Bindings.asyncRequestRestLike(c.getID(), "GET".getBytes(), url, new byte[0], (body, err) -> async.add(new String(body)));
            await(() -> async.size() == 1);
            // With an empty body and no header the reply is "GET", space, nothing, space, "null".
            assertEquals("GET  null", async.get(0));
            // Code 5 lies outside the four method codes and must throw.
            assertThrows(Exception.class, () -> Bindings.restlikeRequest(c.getID(), 5, url, new byte[0]));
            Exception e = assertThrows(Exception.class, () -> Bindings.restlikeRequest(c.getID(), 1, (base + "/missing").getBytes(), new byte[0]));
            // A GET to a path with no context gets a 404, and the error's message must carry that
            // status.
            assertTrue(e.getMessage().contains("404"), e.getMessage());
        } finally {
            server.stop(0);
        }
    }
}

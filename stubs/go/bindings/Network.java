// Stand-in for the network of servers that the native half talks to: it routes each message by
// reception ID to the logged-in E2e, numbers rounds, and delivers on one network thread, so
// callbacks come asynchronously and in order.
package go.bindings;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

final class Network {
    static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "network");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, E2e> ROUTES = new ConcurrentHashMap<>();
    private static final AtomicLong ROUNDS = new AtomicLong();
    static final Set<Long> CARRIED = ConcurrentHashMap.newKeySet();

    private Network() {}

    static void route(byte[] receptionID, E2e e2e) {
        ROUTES.put(Bindings.b64(receptionID), e2e);
    }

    static E2e find(byte[] receptionID) {
        return ROUTES.get(Bindings.b64(receptionID));
    }

    /**
     * Carries contents to receptionID under a service tag, in a new round that it returns. On the
     * network thread, deliver gets the E2e logged in there (or null) and the round, then that
     * E2e's services on the tag see the contents.
     */
    static long send(byte[] receptionID, String tag, byte[] contents, BiConsumer<E2e, Long> deliver) {
        long round = ROUNDS.incrementAndGet();
        String to = Bindings.b64(receptionID);
        String line = "round " + round + ": " + contents.length + " bytes to " + to + " under " + tag;
        Bindings.grpcLog(line);
        THREAD.execute(() -> {
            E2e e2e = ROUTES.get(to);
            Bindings.log(0, line);
            try {
                deliver.accept(e2e, round);
                if (e2e != null) {
                    e2e.serve(tag, contents, round);
                }
                Bindings.push(receptionID, tag, contents);
            } catch (Exception e) {
                Bindings.log(3, "round " + round + ": " + e);
            }
            CARRIED.add(round);
        });
        return round;
    }
}

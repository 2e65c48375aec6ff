// Stand-in for the Go dummy traffic manager of the native half: while on, it sends batches of
// random messages to random IDs over the stand-in network.
package go.bindings;

public class DummyTraffic {
    Cmix cmix;
    long maxMessagesInBatch;
    long avgSendDeltaMS;
    long randomRangeMS;
    private Thread thread;

    public synchronized boolean getStatus() {
        return thread != null;
    }

    public synchronized void setStatus(boolean on) {
        if (on == (thread != null)) {
            return;
        }
        if (on) {
            thread = new Thread(this::run, "dummy traffic");
            thread.setDaemon(true);
            thread.start();
            cmix.processes.add("DummyTraffic");
        } else {
            thread.interrupt();
            thread = null;
            cmix.processes.remove("DummyTraffic");
        }
        Bindings.log(1, "client " + cmix.id + ": dummy traffic " + (on ? "on" : "off"));
    }

    private void run() {
        try {
            while (true) {
                Thread.sleep(Math.max(0, avgSendDeltaMS + Bindings.RANDOM.nextLong(-randomRangeMS, randomRangeMS + 1)));
                for (long i = Bindings.RANDOM.nextLong(maxMessagesInBatch) + 1; i > 0; i--) {
                    Network.send(Bindings.generateSecret(32), "dummy", Bindings.generateSecret((int) E2e.PAYLOAD_SIZE), (e, r) -> {});
                }
            }
        } catch (InterruptedException e) {
            // turned off
        }
    }
}

// Stand-in for the Go FilePartTracker of the native half: the status of each part of a transfer,
// 0 unsent, 1 sent, 2 arrived, 3 received.
package go.bindings;

public class FilePartTracker {
    long[] parts = {};

    public long getNumParts() {
        return parts.length;
    }

    public long getPartStatus(long partNum) {
        return parts[(int) partNum];
    }
}

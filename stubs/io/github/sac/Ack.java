// Stand-in for the SocketCluster Java client (io.github.sac), which is not served here: the reply to
// an emit or a channel publish.
package io.github.sac;

public interface Ack {
    /** name is the event (or, for a publish, the channel); error is null when the server accepted it. */
    void call(String name, Object error, Object data);
}

// Stand-in for the SocketCluster Java client (io.github.sac), which is not served here: the callback
// type for messages arriving on a channel.
package io.github.sac;

public class Emitter {
    public interface Listener {
        void call(String name, Object data);
    }
}

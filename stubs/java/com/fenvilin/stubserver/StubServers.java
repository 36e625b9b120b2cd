// Stand-in for the app's servers (they cannot be had): starts the loopback HTTP API server and IM server together.
package com.fenvilin.stubserver;

import java.io.IOException;

public class StubServers {

    public final UserStore users = new UserStore();
    public final ImServer im = new ImServer(users);
    public final ApiServer api;

    /** Ports 0 pick free ones. */
    public StubServers(int apiPort, int imPort) throws IOException {
        im.start(imPort);
        api = new ApiServer(users, im.getPort());
        api.start(apiPort);
    }

    public void stop() throws IOException {
        api.stop();
        im.stop();
    }

    /** Runs the servers alone: {@code StubServers [apiPort [imPort]]}. */
    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
        StubServers servers = new StubServers(apiPort, imPort);
        System.out.println("API server http://127.0.0.1:" + servers.api.getPort() + ", IM server 127.0.0.1:" + servers.im.getPort());
    }
}

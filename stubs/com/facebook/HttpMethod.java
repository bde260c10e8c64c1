// Stand-in for the Facebook SDK and its Graph server (a sign-in service and a server not to be had here):
// the Graph nodes are kept in memory, seeded from "graph" in the data file named by -Dstubs.data (default stubs/server.json).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}

// Stand-in for the Iterable SDK's in-app handler: decides whether a new in-app message shows.
package com.iterable.iterableapi;

public interface IterableInAppHandler {
    enum InAppResponse {
        SHOW, SKIP
    }

    InAppResponse onNewInApp(IterableInAppMessage message);
}

// Stand-in for the Iterable SDK's action context: where a link came from.
package com.iterable.iterableapi;

public class IterableActionContext {
    public final IterableActionSource source;

    public IterableActionContext(IterableActionSource source) {
        this.source = source;
    }
}

// Stand-in for the Iterable SDK's action sources.
package com.iterable.iterableapi;

public enum IterableActionSource {
    PUSH, APP_LINK, IN_APP
}

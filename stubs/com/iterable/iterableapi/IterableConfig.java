// Stand-in for the Iterable SDK's configuration: the handlers the app gives it.
package com.iterable.iterableapi;

/**
 * Holds only the URL and in-app handlers; the SDK's builder offers many more settings.
 */
public class IterableConfig {
    public final IterableUrlHandler urlHandler;
    public final IterableInAppHandler inAppHandler;

    private IterableConfig(Builder builder) {
        urlHandler = builder.urlHandler;
        inAppHandler = builder.inAppHandler;
    }

    public static class Builder {
        private IterableUrlHandler urlHandler;
        private IterableInAppHandler inAppHandler;

        public Builder setUrlHandler(IterableUrlHandler urlHandler) {
            this.urlHandler = urlHandler;
            return this;
        }

        public Builder setInAppHandler(IterableInAppHandler inAppHandler) {
            this.inAppHandler = inAppHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}

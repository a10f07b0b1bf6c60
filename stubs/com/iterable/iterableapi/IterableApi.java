// Stand-in for the Iterable SDK's entry point (the SDK is not served, and Iterable's marketing
// servers are not here). It keeps the user's e-mail and the config the app hands it, and records
// the push token registered for each e-mail where the SDK would send it to Iterable.
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IterableApi {
    private static final IterableApi sharedInstance = new IterableApi();

    private String apiKey;
    private IterableConfig config;
    private String email;
    private final Map<String, String> registeredTokens = new ConcurrentHashMap<>();

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sharedInstance.apiKey = apiKey;
        sharedInstance.config = config != null ? config : new IterableConfig.Builder().build();
        sharedInstance.email = null;
        sharedInstance.registeredTokens.clear();
    }

    public IterableConfig getConfig() {
        return config;
    }

    public String getEmail() {
        return email;
    }

    /**
     * null logs the user out.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The token registered for each e-mail, as Iterable would hold it.
     */
    public Map<String, String> getRegisteredTokens() {
        return registeredTokens;
    }

    /**
     * Registers this install's push token for the current e-mail; without one it does nothing.
     */
    public void registerForPush() {
        final String user = email;
        if (user == null || apiKey == null) {
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> registeredTokens.put(user, token));
    }
}

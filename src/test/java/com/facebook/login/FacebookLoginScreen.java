/*
 * Test helper that builds the result intent the SDK's login activity would return. It reads the
 * login request from inside the intent the SDK started.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import java.util.Arrays;

/**
 * Plays Facebook's login screen, which is not here: answers the login request the SDK started, as
 * its login activity returns it.
 */
public final class FacebookLoginScreen {
    private FacebookLoginScreen() {
    }

    public static Intent loggedIn(Intent loginIntent, String token, String... permissions) {
        final LoginClient.Request request = request(loginIntent);
        // The token takes the request's application id, and the given permissions become its
        // granted set. FacebookLoginTest passes a set without email to make the app ask again.
        final AccessToken accessToken = new AccessToken(token, request.getApplicationId(), "salon-owner", Arrays.asList(permissions),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }

    public static Intent failed(Intent loginIntent, String message) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createErrorResult(request(loginIntent), message, null));
    }

    private static LoginClient.Request request(Intent loginIntent) {
        // The request comes from the bundle on the login intent. An intent without that bundle
        // makes getBundleExtra return null, and this line then throws NullPointerException.
        return loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }
}

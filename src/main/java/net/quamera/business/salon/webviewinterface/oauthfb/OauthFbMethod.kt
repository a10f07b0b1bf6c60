/*
 * Runs a Facebook login that must grant the email permission, then posts the resulting access
 * token to the web page. process routes activity results into a CallbackManager, registers a login
 * callback on it, and starts the login after logging out. Until email is granted, the callback
 * repeats the login without logging out. A cancel posts a null token, and success, cancel and
 * error each unregister the callback.
 */
package net.quamera.business.salon.webviewinterface.oauthfb

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod

class OauthFbMethod : WebViewInterfaceMethod<Unit, OauthFbOutputData>() {

    companion object {
        private const val FACEBOOK_PERMISSION_EMAIL = "email"
    }

    /**
     * The SDK callback only fires if this manager receives the activity results forwarded below.
     */
    private val facebookCallbackManager = CallbackManager.Factory.create()

    override fun process(inputData: Unit?) {
        // The Triple's three values are passed on as request code, result code and intent data.
        setOnActivityResultCallback { result ->
            facebookCallbackManager.onActivityResult(result.first, result.second, result.third)
        }

        LoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // The == true comparison treats a null result, token or permission set as not
                // granted.
                if (loginResult?.accessToken?.permissions?.contains(FACEBOOK_PERMISSION_EMAIL) == true) {
                    postResultToWebView(OauthFbOutputData(loginResult.accessToken.token))
                    unregister()
                } else {
                    // Asks for email again while keeping the session, so the login repeats until
                    // email is granted or the user cancels.
                    loginWithFacebook(false)
                }
            }

            override fun onCancel() {
                postResultToWebView(OauthFbOutputData(null))
                unregister()
            }

            // An error posts nothing to the web page; it only drops the callback.
            override fun onError(error: FacebookException?) {
                unregister()
            }
        })

        // Clears any current session before asking for login.
        loginWithFacebook(true)
    }

    private fun loginWithFacebook(withLogout: Boolean) {
        if (withLogout) {
            LoginManager.getInstance().logOut()
        }

        LoginManager.getInstance().logInWithReadPermissions(activity, listOf(FACEBOOK_PERMISSION_EMAIL))
    }

    private fun unregister() {
        LoginManager.getInstance().unregisterCallback(facebookCallbackManager)
    }
}

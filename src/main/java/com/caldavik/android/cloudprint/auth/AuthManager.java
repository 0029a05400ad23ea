package com.caldavik.android.cloudprint.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

/**
 * Handle authorization process through {@link AccountManager}.
 */
public class AuthManager {
    /**
     * Authenticate type identifier.
     */
    private static final String AUTH_TOKEN_TYPE = "cloudprint";
    /**
     * Self reference to singleton.
     */
    private static AuthManager mSingleton = new AuthManager();
    /**
     * Authentication Token.
     */
    private String mAuthToken;

    /**
     * Initialize object. Allow singleton behavior.
     */
    private AuthManager() {
    }

    /**
     * AuthCallback allow processing error and permit authentication.
     */
    public interface AuthCallback {
        /**
         * Allow processing error response from server.
         *
         * @param e AuthenticatorException
         */
        void authError(
                Exception e);

        /**
         * Allow processing successful authentication. Give access for
         * AuthToken.
         *
         * @param authToken String result
         */
        void authSuccess(
                String authToken);
    }

    /**
     * Real callback. Initialize by constructor in AuthManager.
     */
    private final class AccountCallback implements
            AccountManagerCallback<Bundle> {
        /**
         * Object to be reported when authentication finished. Real pointer to
         * be used for authentication error processing.
         */
        private final AuthCallback mCallback;

        /**
         * Default constructor.
         *
         * @param cb AuthCallback authentication object
         */
        public AccountCallback(
                final AuthCallback cb) {
            // The callback is fixed per request, so each login call reports to its own
            // AuthCallback.
            this.mCallback = cb;
        }

        /**
         * @param future AccountManagerFuture authentication process
         */
        public void run(
                AccountManagerFuture<Bundle> future) {
            try {
                // getResult waits for the account request to finish and throws the three checked
                // exceptions caught below.
                Bundle result = future.getResult();
                // The token is stored in the shared singleton before anyone is notified, so
                // getAuthToken returns it from then on. A result without a token overwrites the
                // stored value with null.
                mAuthToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (mAuthToken != null) {
                    mCallback.authSuccess(mAuthToken);
                } else {
                    // A bundle with no token is reported as an authenticator failure and reaches
                    // authError through the catch below.
                    throw new AuthenticatorException();
                }
            } catch (OperationCanceledException e) {
                mCallback.authError(e);
            } catch (AuthenticatorException e) {
                mCallback.authError(e);
            } catch (IOException e) {
                mCallback.authError(e);
            }
        }
    }

    /**
     * Need be realized as singleton.
     *
     * @return AuthManager get object of this class.
     */
    public static AuthManager getInstance() {
        // The instance is created when the class loads, so every caller shares one stored token.
        return mSingleton;
    }

    /**
     * Allow login at gCloud.
     *
     * @param activity {@link Activity} calling
     * @param callback {@link AuthCallback} param
     * @param account {@link Account} param
     */
    public void login(Activity activity, AuthCallback callback, Account account) {
        // getting AccountManager from current context.
        final AccountManager manager =
                AccountManager.get(activity.getApplicationContext());
        // Passing the activity lets AccountManager show any account prompt itself. With a null
        // handler, the callback runs on the main thread.
        manager.getAuthToken(account, AUTH_TOKEN_TYPE, null, activity,
                new AccountCallback(callback), null);
    }

    /**
     * Return AuthToken for getting more permissions in cloudTasks.
     *
     * @return String result
     */
    public String getAuthToken() {
        // Null until a login result has arrived, and null again after a result without a token.
        return mAuthToken;
    }
}

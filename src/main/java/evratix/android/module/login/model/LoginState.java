/*
 * Login steps in ascending order; LoginManager compares and persists their ordinals.
 */
package evratix.android.module.login.model;

public enum  LoginState
{
    NotOAuth,
    LoginInWithNoAccessToken,
    LoginInAndNotSignIn,
    SignedIn
}

/*
 * Stand-in for PermissionsDispatcher (the served 4.x release needs AndroidX; this app uses the
 * support library): only the members this app uses, with the library's behaviour.
 */
package permissions.dispatcher;

/** A pending permission request, held while the rationale is shown. */
public interface PermissionRequest {
    /** Asks the system for the permissions. */
    void proceed();

    /** Gives up; the denied handler runs. */
    void cancel();
}

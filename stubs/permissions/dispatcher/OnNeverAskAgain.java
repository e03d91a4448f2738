/*
 * Stand-in for PermissionsDispatcher (the served 4.x release needs AndroidX; this app uses the
 * support library): only the members this app uses, with the library's behaviour.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method of a RuntimePermissions class for the given permissions. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    String[] value();
}

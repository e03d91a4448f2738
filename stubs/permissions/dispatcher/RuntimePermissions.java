/*
 * Stand-in for PermissionsDispatcher (the served 4.x release needs AndroidX; this app uses the
 * support library): only the members this app uses, with the library's behaviour.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an activity or fragment whose permissions go through its PermissionsDispatcher class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}

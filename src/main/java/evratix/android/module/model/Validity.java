/*
 * Two-state validity flag; ContentItem falls back to Invalid.
 */
package evratix.android.module.model;

public enum Validity {
    Valid,
    Invalid
}

/*
 * Four ordered grades from Bad to Perfect, with ordinals 0 through 3.
 */
package evratix.android.module.wordchallenge.data.model;

public enum Rating {
    Bad,
    Fair,
    Good,
    Perfect
}

/*
 * Empty placeholder class with no members.
 */
package evratix.android.module.wordRecite;

public class WordReciteModule {
}

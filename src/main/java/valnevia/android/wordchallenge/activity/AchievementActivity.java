/*
 * Declares an empty class with no fields, methods or superclass.
 */
package valnevia.android.wordchallenge.activity;

public class AchievementActivity
{
}

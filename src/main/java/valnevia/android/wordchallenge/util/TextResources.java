/*
 * Holds the fixed text that is sent along when the app is shared.
 */
package valnevia.android.wordchallenge.util;

/**
 * Texts of the word challenge that go out with a share.
 */
public class TextResources {

	public static final String ShareAppText = "我在用必应词典的单词挑战背单词，每天和全国的同学比一比，一起来试试吧！";
}

/*
 * String constants for a JavaScript function path and a page-closed behaviour name.
 */
package evratix.android.mvp.other;

public interface JsEvaluateList {
    interface JsFunction{
       String ValneViaWillCloseFunctionName = "BingDictionaryPrivate.onPageClosed";
    }
    interface JsBehaviour{
       String ValneViaWillClose = "onPageClosed";
    }
}

/*
 * Empty marker event posted on the default EventBus by postRefreshEvent.
 */
package evratix.android.result;

public class ResultEvent {
}

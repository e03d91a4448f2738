/*
 * Callback for a manifest fetch: parsed resource info, or an error message.
 */
package evratix.android.module.personalization.a;

public interface ManifestListener {
	public void onSuccess(ResourceInfo info);
	public void onError(String errMessage);
}

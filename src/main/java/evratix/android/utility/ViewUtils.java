/*
 * Casts findViewById and inflation results to whatever View subtype the caller assigns; because of
 * erasure, a wrong type fails with ClassCastException at the caller's assignment, and a missing id
 * yields null.
 */
package evratix.android.utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public final class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <E extends View> E findActivityView(Activity activity, int id){
        return (E) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> E findChildView(View parent, int id){
        return (E) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> E inflateView(Context context, int id){
        // Inflating with a null root returns an unattached view whose root layout attributes are
        // not applied.
        return (E) LayoutInflater.from(context).inflate(id, null);
    }

}

package evratix.android.view.HomePage;

import android.support.annotation.at;
import android.support.annotation.i;
import android.view.View;
import android.widget.TextView;

import evratix.android.activity.R;

import butterknife.Unbinder;
import butterknife.a.e_2;

/**
 * Assigns the promotion text view of PromotionItemView by id and clears it on unbind.
 */
public class PromotionItemView_ViewBinding implements Unbinder {
  private PromotionItemView target;

  @at
  public PromotionItemView_ViewBinding(PromotionItemView target) {
    // The single-argument form searches the target view itself.
    this(target, target);
  }

  @at
  public PromotionItemView_ViewBinding(PromotionItemView target, View source) {
    this.target = target;

    target.tv_promotion = e_2.b(source, R.id.tv_home_promotion, "field 'tv_promotion'", TextView.class);
  }

  @Override
  @i
  public void unbind() {
    PromotionItemView target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field lets the view be released while the item object lives on.
    target.tv_promotion = null;
  }
}

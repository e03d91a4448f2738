/*
 * Shows one idiom entry. It inflates the container layout, binds the title, content and
 * sentence-list views, and puts the Meaning's word into the title. Only the title is filled here;
 * tv_content and rv_sentenceList are bound but not set.
 */
package evratix.android.view.ResultPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.schema.Meaning;
import evratix.android.view.BaseLinearView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class OxfordIDMItemView extends BaseLinearView {

  @BindView(R.id.oxford_idm_title)
  TextView tv_title;
  @BindView(R.id.oxford_idm_content)
  TextView tv_content;
  @BindView(R.id.rv_idm_sentence)
  RecyclerView rv_sentenceList;


  /**
   * Assigned only by the two-argument constructor; setupViews reads its word for the title.
   */
  private Meaning idmItem;

  public OxfordIDMItemView(Context context) {
    super(context);
  }

  public OxfordIDMItemView(Context context, Meaning idmItem) {
    super(context);
    this.idmItem = idmItem;
  }

  @Override
  public void setupViews (Context context) {
    LinearLayout root = (LinearLayout) LayoutInflater.from(context)
      .inflate(R.layout.oxford_idm_container, this);
    // root is this view, because inflate attached the layout to it, so binding fills the three
    // fields above.
    ButterKnife.bind(root);

    tv_title.setText(idmItem.getWord());
  }

}

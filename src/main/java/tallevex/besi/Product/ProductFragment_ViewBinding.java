package tallevex.besi.Product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tallevex.besi.R;

/**
 * ButterKnife binding for ProductFragment. It looks up each annotated view by id and assigns it to
 * the matching field.
 */
public class ProductFragment_ViewBinding implements Unbinder {
  private ProductFragment target;

  @UiThread
  public ProductFragment_ViewBinding(ProductFragment target, View source) {
    this.target = target;

    target.txtList = Utils.findRequiredViewAsType(source, R.id.txt_list, "field 'txtList'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtList = null;
  }
}

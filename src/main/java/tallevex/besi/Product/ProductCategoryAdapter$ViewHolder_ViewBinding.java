/*
 * Connects the ten view fields of a ProductCategoryAdapter.ViewHolder to the views with matching
 * ids in a row, and sets them back to null on unbind. The constructor fills them all at once, and
 * unbind may run only once per binding.
 */
package tallevex.besi.Product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tallevex.besi.R;

public class ProductCategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductCategoryAdapter.ViewHolder target;

  /**
   * Each lookup fails with an exception if the id is missing from the row or has another view
   * type; the quoted field name goes into that message.
   */
  @UiThread
  public ProductCategoryAdapter$ViewHolder_ViewBinding(ProductCategoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.indicatorNew = Utils.findRequiredViewAsType(source, R.id.container_indicator_new, "field 'indicatorNew'", RelativeLayout.class);
    target.indicatorSoldOut = Utils.findRequiredViewAsType(source, R.id.container_indicator_sold_out, "field 'indicatorSoldOut'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.txt_product_name, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.txt_product_price, "field 'price'", TextView.class);
    target.oldPrice = Utils.findRequiredViewAsType(source, R.id.txt_product_price_old, "field 'oldPrice'", TextView.class);
    target.discount = Utils.findRequiredViewAsType(source, R.id.txt_discount, "field 'discount'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.img_product, "field 'photo'", ImageView.class);
    target.frameDiscount = Utils.findRequiredViewAsType(source, R.id.frame_discount, "field 'frameDiscount'", FrameLayout.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", FrameLayout.class);
    target.linPrice = Utils.findRequiredViewAsType(source, R.id.lin_price, "field 'linPrice'", LinearLayout.class);
  }

  /**
   * The target is read and nulled before the fields are cleared, so a second call finds null and
   * throws instead of clearing again.
   */
  @Override
  @CallSuper
  public void unbind() {
    ProductCategoryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicatorNew = null;
    target.indicatorSoldOut = null;
    target.title = null;
    target.price = null;
    target.oldPrice = null;
    target.discount = null;
    target.photo = null;
    target.frameDiscount = null;
    target.frame = null;
    target.linPrice = null;
  }
}

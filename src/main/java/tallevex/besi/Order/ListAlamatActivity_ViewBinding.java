/*
 * Connects the activity's loading overlay, address list and add button fields to views found by
 * id, and clears them again on unbind. Each lookup is required, so a layout lacking one of these
 * ids fails while this binding is being constructed.
 */
package tallevex.besi.Order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tallevex.besi.R;

public class ListAlamatActivity_ViewBinding implements Unbinder {
  private ListAlamatActivity target;

  @UiThread
  public ListAlamatActivity_ViewBinding(ListAlamatActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListAlamatActivity_ViewBinding(ListAlamatActivity target, View source) {
    this.target = target;

    target.loading = Utils.findRequiredViewAsType(source, R.id.content_loading, "field 'loading'", RelativeLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tambah = Utils.findRequiredViewAsType(source, R.id.btn_tambah, "field 'tambah'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListAlamatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.rvList = null;
    target.tambah = null;
  }
}

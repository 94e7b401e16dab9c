/*
 * Fills the fields of one address row holder with the views that row shows: the name, address,
 * city, province and phone texts, the radio button, the row container, the edit button and the
 * delete icon. Lookups search only the given row view, and unbind nulls the same fields so the
 * holder stops referencing them.
 */
package tallevex.besi.Order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tallevex.besi.R;

public class ListAlamatAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ListAlamatAdapter.ViewHolder target;

  @UiThread
  public ListAlamatAdapter$ViewHolder_ViewBinding(ListAlamatAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: a row layout that lacks one of these ids, or has a view of another
    // type under it, throws here instead of leaving the field null.
    target.txtNama = Utils.findRequiredViewAsType(source, R.id.txt_nama, "field 'txtNama'", TextView.class);
    target.txtAlamat = Utils.findRequiredViewAsType(source, R.id.txt_alamat, "field 'txtAlamat'", TextView.class);
    target.txtKota = Utils.findRequiredViewAsType(source, R.id.txt_kota, "field 'txtKota'", TextView.class);
    target.txtProvinsi = Utils.findRequiredViewAsType(source, R.id.txt_provinsi, "field 'txtProvinsi'", TextView.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txt_phone, "field 'txtPhone'", TextView.class);
    target.rb = Utils.findRequiredViewAsType(source, R.id.rb, "field 'rb'", RadioButton.class);
    target.linList = Utils.findRequiredViewAsType(source, R.id.lin_list, "field 'linList'", LinearLayout.class);
    target.btnEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'btnEdit'", Button.class);
    target.imDelete = Utils.findRequiredViewAsType(source, R.id.im_delete, "field 'imDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListAlamatAdapter.ViewHolder target = this.target;
    // The target reference is cleared before the fields, so a second unbind call fails fast with
    // this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNama = null;
    target.txtAlamat = null;
    target.txtKota = null;
    target.txtProvinsi = null;
    target.txtPhone = null;
    target.rb = null;
    target.linList = null;
    target.btnEdit = null;
    target.imDelete = null;
  }
}

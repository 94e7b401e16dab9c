/*
 * Builds the cart screen and gives the list a new CartListAdapter on each resume, with this
 * activity as its listener. onListUpdate then redraws the totals, the empty notice and the Next
 * button from the Cart the adapter passes. Next opens the address list for a logged-in member;
 * otherwise it goes through LoginActivity, and onActivityResult continues only after a successful
 * login. Tapping a line opens that product's detail screen from its JSON.
 */
package tallevex.besi.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Member.LoginActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Order.ListAlamatActivity;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;

/**
 * The shopping cart: its lines, editable, and the totals of price and weight. Next goes on to
 * choosing the address to ship to, by way of the login screen when nobody is logged in.
 */
public class CartActivity extends AppCompatActivity implements CartListAdapter.CartActionListener {
    /**
     * Request code for the login screen; onActivityResult checks for it, so only that screen's
     * result can lead on to the address list.
     */
    public static final int REQUEST_LOGIN = 1;

    private TextView total;
    private TextView totalWeight;
    private View emptyCart;
    private View next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        CT.statusBar(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_main_title)).setText(R.string.label_cart);

        total = (TextView) findViewById(R.id.txt_total);
        totalWeight = (TextView) findViewById(R.id.txt_total_weight);
        emptyCart = findViewById(R.id.container_empty_cart);
        next = findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null member means nobody is logged in, so the login screen is started for a
                // result instead of going straight on.
                if (Member.getInstance(CartActivity.this) == null) {
                    startActivityForResult(new Intent(CartActivity.this, LoginActivity.class), REQUEST_LOGIN);
                } else {
                    startActivity(new Intent(CartActivity.this, ListAlamatActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // A new adapter on each resume rebuilds the list every time the screen returns to the
        // front, for example after the detail screen opened by onItemSelected.
        super.onResume();
        ((ListView) findViewById(R.id.list_cart)).setAdapter(new CartListAdapter(this));
    }

    @Override
    public void onListUpdate(Cart cart) {
        boolean empty = cart.getItems().isEmpty();
        // An empty cart always shows Rp 0, whatever getTotalPrice holds; otherwise 105000 shows as
        // Rp 105.000.
        total.setText("Rp " + CT.niceNumberFormat(empty ? 0 : cart.getTotalPrice()));
        totalWeight.setText(cart.txtTotalBerat());
        // Exactly one of the empty notice and Next is visible, so Next can never be tapped on an
        // empty cart.
        emptyCart.setVisibility(empty ? View.VISIBLE : View.GONE);
        next.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSelected(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
        // If a detail screen already exists in this task, it is brought to the front instead of a
        // second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves the user on the cart, and so does a result from any
        // other request.
        if (requestCode == REQUEST_LOGIN && resultCode == Api.LOGIN_SUCCESS) {
            startActivity(new Intent(this, ListAlamatActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

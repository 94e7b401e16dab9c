package tallevex.besi.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.MainActivity;
import tallevex.besi.R;

// Activity Menampilkan Jika Order Selesai
public class OrderFinishActivity extends AppCompatActivity {

    /**
     * Holds the application context, used to build the back intent.
     */
    private Context context;
    // Berfungsi Sebagai Toolbar
    private Toolbar toolbar;
    // Berfungsi Sebagai Judul Utama
    private TextView mainTitle;
    // Berfungsi Sebagai Judul
    private TextView title;
    // Berfungsi Sebagai Subjudul Dan Deskripsi
    private TextView description;

    // create View variable to connect xml to java
    public void init() {

        // simpan application context
        setContext(getApplicationContext());

        // inisialisasi variable toolbar dengan id toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // inisialisasi main title
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        // memasang toolbar sebagai action bar
        setSupportActionBar(toolbar);
        // memberi back button pada actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // inisialisasi textview title
        title = (TextView) findViewById(R.id.txt_title);
        // memberikan judul
        setTitle(getString(R.string.label_order_finish));
        // memasang text label order finish kedalam title
        title.setText(getString(R.string.label_order_finish));
        // inisialisasi description
        description = (TextView) findViewById(R.id.txt_description);
        // mendapatkan message parameter dari bundel data
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Api.PARAM_MESSAGE)) {
            // The message is rendered as HTML. Without the extra, the description keeps its layout
            // text.
            description.setText(Html.fromHtml(getIntent().getExtras().getString(Api.PARAM_MESSAGE)));
        }
    }


    // saat activity diciptakan
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set design activity
        setContentView(R.layout.activity_order_finish);
        // atur status bar
        CT.statusBar(this);
        // panggil method init
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_finish, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    // method saat back ditekan
    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity, never to the previous screen.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Called after finish so the back animation applies to this screen's exit.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {
        // init finds mainTitle before calling setTitle; any earlier call would hit a null view.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }
}

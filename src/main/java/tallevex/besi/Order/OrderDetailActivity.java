package tallevex.besi.Order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.RequestToServer;
import tallevex.besi.MainActivity;
import tallevex.besi.Member.Member;
import tallevex.besi.Member.MemberDataSource;
import tallevex.besi.R;
import tallevex.besi.Web.WebsiteViewerActivity;
import tallevex.besi.Web.WebsiteViewerActivityHi;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

// Activity Order Detail
public class OrderDetailActivity extends AppCompatActivity {

    // Menampilkan App Bar
    private Toolbar toolbar;
    // Reloading Ketika Sudah Load Sebelumnya
    private SwipeRefreshLayout container;
    // Update Judul App Bar
    private TextView mainTitle;
    // Menampilkan List Dalam Bentuk ListView
    private ListView listItem;
    /**
     * Holds only the order rows; the header and footer views are added to the ListView directly,
     * not to this adapter.
     */
    private OrderItemAdapter itemAdapter;
    // Menyimpan Detail Invoice Sementara
    private Invoice currentInvoice;
    // Menyimpan Data Member User Sementara
    private Member currentMember;
    // Akses LoginMember di local database
    private MemberDataSource memberDS;

    // Deklarasi Variable Untuk Memanggil View Pada XML
    private TextView invoice;
    private TextView date;
    private TextView status;
    private TextView total;
    private TextView shippingPrice;
    private TextView grandTotal;
    private TextView name;
    private TextView dateRequest;
    private TextView email;
    private TextView phone;
    private TextView courier;
    private TextView address;
    private TextView provinceInfo;
    private TextView zipcode;
    private TextView notes;
    private TextView cityInfo;
    private TextView driver;
    private RelativeLayout payOrder;
    private TextView cekResi;
    private TextView nomorResi;

    /**
     * Invoice number sent by fetchData. It is set from the parsed order JSON or from the
     * PARAM_INVOICE_NUMBER extra.
     */
    private String invNo;

    // Melakukan Refresh Data
    private SwipeRefreshLayout.OnRefreshListener containerRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        // Pull-to-refresh asks again for the same invNo and redraws the screen from the reply.
        @Override
        public void onRefresh() {
            // Fetching Data Dari Server
            fetchData();
        }
    };

    // Tombol Bayar Diklik, Buka Halaman Pembayaran
    private View.OnClickListener payOrderClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads currentInvoice when the button is clicked. The invoice number is sent both as
            // the page title and as the post data.
            Intent intent;
            // API 21 and up open WebsiteViewerActivityHi. Older versions open
            // WebsiteViewerActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(OrderDetailActivity.this, WebsiteViewerActivityHi.class);
            } else {
                intent = new Intent(OrderDetailActivity.this, WebsiteViewerActivity.class);
            }
            // Put Variable
            intent.putExtra(Api.PARAM_URL, currentInvoice.getPaymentLink());
            intent.putExtra(Api.PARAM_TITLE, currentInvoice.getInvoiceNumber());
            intent.putExtra(Api.PARAM_POST_DATA, currentInvoice.getInvoiceNumber());
            startActivity(intent);
        }
    };

    // Menampilkan App Bar
    public void initToolbar() {

        // Must run before the first setTitle call, because the setTitle override writes to
        // mainTitle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainTitle = (TextView) findViewById(R.id.txt_main_title);
        // Memasang App Bar
        setSupportActionBar(toolbar);

        // Menampilkan Tombol Kembali
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Menghilangkan Title Pada App Bar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Memberi Icon Back Pada App Bar
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_back2);

        // Warna Icon App Bar
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.accent_apps_toolbar), PorterDuff.Mode.MULTIPLY));
        // The built-in title is hidden, so the visible title comes only from mainTitle through
        // setTitle.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    // Inisialisasi Database Member
    public void initDb() {

        // Memanggil Class Data Member
        memberDS = new MemberDataSource(getApplicationContext());
        // Membuka Atau Membuat Database Baru Jika Belum Ada
        try {
            memberDS.open();
        } catch (SQLException e) {
            // If opening the database fails, only the stack trace is printed and the member lookup
            // still runs.
            e.printStackTrace();
        }

        // Mengambil Data Member Yang Login
        currentMember = null;
        // currentMember stays null when no member is logged in. fetchData needs a logged-in member
        // for its access token.
        if (memberDS.isMemberExist()) {
            currentMember = memberDS.getLoginMember();
        }

    }

    // Inisialisasi View Pada XML Ke Dalam Variable Java
    public void init() {

        // Panggil File Bantuan Dari XML
        View headerInvoice = getLayoutInflater().inflate(R.layout.segment_header_invoice, null);
        // Inflated without a parent. The header is always added to the list, but the footer only
        // for non-point orders.
        View footerInvoice = getLayoutInflater().inflate(R.layout.segment_footer_invoice, null);

        // Masukan View Di XML Dengan Variable Java Dengan Header (Invoice)
        invoice = (TextView) headerInvoice.findViewById(R.id.txt_invoice);
        date = (TextView) headerInvoice.findViewById(R.id.txt_date);
        status = (TextView) headerInvoice.findViewById(R.id.txt_status);

        // Masukan View Di XML Dengan Variable Java Dengan Footer (Nota)
        total = (TextView) footerInvoice.findViewById(R.id.txt_total);
        shippingPrice = (TextView) footerInvoice.findViewById(R.id.txt_shipping_price);
        grandTotal = (TextView) footerInvoice.findViewById(R.id.txt_grand_total);
        name = (TextView) footerInvoice.findViewById(R.id.txt_shipping_name);
        // Tanggal Pengiriman
        dateRequest = (TextView) footerInvoice.findViewById(R.id.txt_shipping_date);
        // Driver Name
        driver = (TextView) footerInvoice.findViewById(R.id.txt_shipping_driver);
        email = (TextView) footerInvoice.findViewById(R.id.txt_shipping_email);
        phone = (TextView) footerInvoice.findViewById(R.id.txt_shipping_phone);
        // Alamat Pengiriman
        address = (TextView) footerInvoice.findViewById(R.id.txt_shipping_address);
        // Provinsi Alamat Pengiriman
        provinceInfo = (TextView) footerInvoice.findViewById(R.id.txt_shipping_province);
        // Kota Alamat Pengiriman
        cityInfo = (TextView) footerInvoice.findViewById(R.id.txt_shipping_city);
        // Kurir Pengiriman
        courier = (TextView) footerInvoice.findViewById(R.id.txt_shipping_courier);
        zipcode = (TextView) footerInvoice.findViewById(R.id.txt_shipping_zipcode);
        // Catatan
        notes = (TextView) footerInvoice.findViewById(R.id.txt_shipping_notes);
        // Tombol Bayar Didalam Nota
        payOrder = (RelativeLayout) footerInvoice.findViewById(R.id.btn_pay);
        // Tombol Cek Resi Di Nota
        cekResi = (TextView) footerInvoice.findViewById(R.id.txt_cekResi);
        // Text for Show Nomor Resi
        nomorResi = (TextView) footerInvoice.findViewById(R.id.txt_nomorResi);

        // Attached once here. showInvoice decides per invoice whether the button is visible.
        payOrder.setOnClickListener(payOrderClick);

        container = (SwipeRefreshLayout) findViewById(R.id.container_content);
        container.setOnRefreshListener(containerRefresh);
        // Nama List yang Akan Diisi Dengan Invoice / Nota
        listItem = (ListView) findViewById(R.id.list_order_item);
        // Memasang Header
        listItem.addHeaderView(headerInvoice);
        itemAdapter = new OrderItemAdapter(this);
        // Only the presence of the "Point" extra matters; its value is never read. In point mode
        // the adapter shows points, and the totals footer is not added.
        if (getIntent().hasExtra("Point")) {
            itemAdapter.setPoin(getIntent().hasExtra("Point"));
        }
        listItem.setAdapter(itemAdapter);

        // Pengkondisian Jika Order Menggunakan Point
        if (!getIntent().hasExtra("Point")) {
            // Memasang Footer Invoice / Nota
            listItem.addFooterView(footerInvoice);
        }

    }

    // On Create
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Call File Global CT
        CT.statusBar(this);
        // Order matters: the member is needed by fetchData, and the toolbar and views must exist
        // before showInvoice runs below.
        initDb();
        initToolbar();
        init();

        // Dapatkan data dari intent
        Bundle extras = getIntent().getExtras();

        // Untuk Mendeteksi Value JSONObject = JSON_ORDER
        if (extras != null && extras.containsKey(Api.JSON_ORDER)) {
            try {
                Log.e("json", "" + extras.getString(Api.JSON_ORDER));
                JSONObject obj = new JSONObject(extras.getString(Api.JSON_ORDER));
                currentInvoice = new Invoice(obj);
                setInvNo(currentInvoice.getInvoiceNumber());
                // Shown only once the order parses, as in fetchData.
                showInvoice();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Proses Fetching Data Invoice / Nota
        if (extras != null && extras.containsKey(Api.PARAM_INVOICE_NUMBER)) {
            // When both extras are present, the passed order is shown first and then replaced by
            // the server copy.
            setInvNo(extras.getString(Api.PARAM_INVOICE_NUMBER));
            fetchData();
        }
    }

    // Fetch Data
    private void fetchData() {
        // Refresh
        container.setRefreshing(true);

        // Mengakses URL Server
        String url = Api.USER_ORDER_DETAIL;
        // Parsing Access Token
        RequestParams params = new RequestParams();
        // Precondition: currentMember must be non-null here.
        params.put(Api.PARAM_ACCESS_TOKEN, currentMember.getAccessToken());
        params.put(Api.PARAM_INVOICE_NUMBER, getInvNo());
        Api.showLogRequestUrl(url, params);

        // The callback fills the views when the request finishes; the spinner is stopped at its
        // end in every case.
        new RequestToServer(url, params).getJsonObject(new RequestToServer.OnJSONResponseCallback() {
            @Override
            public void onJsonResponse(boolean status, JSONObject responseObj) {
                // A failed request shows no message; only the refresh spinner is stopped.
                if (status) {
                    if (Api.isResponseSuccess(responseObj)) {
                        try {
                            Log.d("order response", "" + responseObj);

                            // Mendapatkan Data JSONObject
                            JSONObject obj = responseObj.getJSONObject(Api.JSON_DATA);

                            // Menyimpan JSON Invoice / Nota Ke Var Sementara currentInvoice
                            currentInvoice = new Invoice(obj);

                            // Runs only after the data parses. On a JSONException the invoice
                            // already on screen stays.
                            showInvoice();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The server reported failure: its message is shown and the displayed
                        // invoice is left unchanged.
                        Toast.makeText(OrderDetailActivity.this, "" + Api.getResponseMessage(responseObj), Toast.LENGTH_SHORT).show();
                    }
                }
                // Hentikan Animasi Refresh
                container.setRefreshing(false);
            }
        });

    }

    // UI Order Detail
    private void showInvoice() {
        // Goes through the setTitle override, so the toolbar label shows e.g. the transaction
        // label followed by the invoice number.
        setTitle(getString(R.string.label_transaction) + " " + currentInvoice.getInvoiceNumber());
        // Isi Dengan Variable Invoice
        invoice.setText(getString(R.string.label_invoice) + " : " + currentInvoice.getInvoiceNumber());
        // Isi Dengan Variable Tanggal
        date.setText(getString(R.string.label_date) + " : " + CT.getFormatedDate(currentInvoice.getCreated(), CT.DATE_FORMAT_NICE));
        // Isi Dengan Variable Status
        status.setText(currentInvoice.getStatus());

        // Pengkondisian Untuk Status Bayar
        if (currentInvoice.getStatus().equals(Invoice.STATUS_PAID) || currentInvoice.getStatus().equals(Invoice.STATUS_CONFIRMED)) {
            // Jika Sudah Bayar Warna Status Hijau
            status.setBackgroundColor(Color.GREEN);
            // Tombol Bayar Menghilang
            payOrder.setVisibility(View.GONE);
        } else if (currentInvoice.getStatus().equals("Cancelled")) {
            // Jika Order Di Cancel Warna Status Merah
            // Tombol Bayar Menghilang
            status.setBackgroundColor(Color.RED);
            payOrder.setVisibility(View.GONE);
        } else {
            // Any other status, including a differently cased "cancelled", is shown red with the
            // pay button visible. The "Cancelled" match above is exact and case-sensitive.
            status.setBackgroundColor(Color.RED);
            payOrder.setVisibility(View.VISIBLE);
        }

        // Isi Data Order Nota Menggunakan Adapter
        itemAdapter.clear();
        // Cleared first so a refresh replaces the rows instead of appending to them.
        itemAdapter.addAll(currentInvoice.getOrderItems());
        itemAdapter.notifyDataSetChanged();

        // Isi Data Dari Invoice Ke Footer
        total.setText("Rp " + CT.myCurrencyFormat("" + currentInvoice.getSubtotal()));
        shippingPrice.setText("Rp " + CT.myCurrencyFormat("" + currentInvoice.getShipping()));
        grandTotal.setText("Rp " + CT.myCurrencyFormat("" + currentInvoice.getTotal()));

        if ("SHOP ALPHA".equals("SHOP BETA")) {
            if (currentInvoice.getDriver() != null) {
                driver.setText(currentInvoice.getDriver().getName());
            } else {
                ((LinearLayout)(driver.getParent())).setVisibility(View.GONE);
            }

            if(currentInvoice.getDateRequest() !=null){
                ((LinearLayout)(dateRequest.getParent())).setVisibility(View.VISIBLE);
                dateRequest.setText(CT.getFormatedDate(currentInvoice.getDateRequest(), CT.DATE_FORMAT_NICE2, CT.DATE_FORMAT_DB2));
            }else{
                ((LinearLayout)(dateRequest.getParent())).setVisibility(View.GONE);
            }
        } else if("SHOP ALPHA".equals("SHOP GAMMA")){
            if(currentInvoice.getDateRequest() != null){
                // Aktifkan Tampilan Tanggal Request
                ((LinearLayout)(dateRequest.getParent())).setVisibility(View.VISIBLE);
                // Tampilkan Tanggal Request Ke Textview
                dateRequest.setText(CT.getFormatedDate(currentInvoice.getDateRequest(), CT.DATE_FORMAT_NICE2, CT.DATE_FORMAT_DB2));
            }else{
                // Matikan Tampilan Tanggal Request
                ((LinearLayout)(dateRequest.getParent())).setVisibility(View.GONE);
            }
        }else {
            ((LinearLayout)(driver.getParent())).setVisibility(View.GONE);
            ((LinearLayout)(dateRequest.getParent())).setVisibility(View.GONE);
        }

        name.setText(currentInvoice.getShippingName());
        email.setText(currentInvoice.getShippingEmail());
        phone.setText(currentInvoice.getShippingPhone());
        address.setText(currentInvoice.getShippingAddress());
        provinceInfo.setText(currentInvoice.getShippingProvince());
        cityInfo.setText(currentInvoice.getShippingCity());
        // Pastikan Service di isi
        if("SHOP ALPHA".equals("SHOP BETA")){
            courier.setText(currentInvoice.getShippingCourierService());
        }else{
            courier.setText(currentInvoice.getShippingCourier());
        }
        zipcode.setText(currentInvoice.getShippingZipCode());
        notes.setText(currentInvoice.getComments());


        // With a null or empty tracking number, cekResi and nomorResi keep whatever visibility
        // they already had.
        if(currentInvoice != null && currentInvoice.getTrackingNumber() != null && currentInvoice.getTrackingNumber().length() > 0){
            // Jika CurrentInvoice Tidak Kosong & Nomor Tracking Tidak Kosong
            cekResi.setVisibility(View.VISIBLE);
            // Tombol Cek Resi Akan Diklik
            cekResi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pindah Ke Class ResiActivity
                    Intent intent = new Intent(OrderDetailActivity.this, ResiActivity.class);
                    // Sends the first order item's orderDataId under the invoice-number key, not
                    // the invoice number. The item list must be non-empty.
                    intent.putExtra(Api.PARAM_INVOICE_NUMBER, "" + currentInvoice.getOrderItems().get(0).getOrderDataId());
                    startActivity(intent);
                }
            });

            // Tampilkan NoResi
            nomorResi.setVisibility(View.VISIBLE);
            // Masukan Nomer Resi Dari currentInvoice
            nomorResi.setText(currentInvoice.getTrackingNumber());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // mainTitle must already be found; the toolbar's own title display is turned off.
        mainTitle.setText(title.toString());
        super.setTitle(title);
    }

    // Kembali Ke MainActivity Jika Datang Dari Order
    @Override
    public void onBackPressed() {
        // Api.fromOrder is a shared static flag. It is reset before leaving, so later back presses
        // pop normally.
        if (Api.fromOrder) {
            // Pindah Ke Class Main Activity
            Api.fromOrder = false;
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP finishes every activity above an existing MainActivity in the task, this
            // one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String getInvNo() {
        return invNo;
    }

    public void setInvNo(String invNo) {
        this.invNo = invNo;
    }
}

/*
 * Tests the profile screen, reached through a product page's member menu, against the TestServer
 * rule: editing and saving the profile, the required-field checks, and picking, cropping and
 * uploading a photo. openProduct fetches a product's detail from the server and opens
 * ProductDetailActivity with it, and openProfile follows that page's member menu item into
 * ProfileActivity. choose drives the province and city autocomplete fields as a user would. Native
 * graphics mode gives real bitmaps for encoding and scaling the photo.
 */
package tallevex.besi.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tallevex.besi.Global.Api;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;
import tallevex.besi.Shipping.Province;
import tallevex.besi.TestServer;

/**
 * The member's profile, opened from the product page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    /**
     * The image loader MainActivity sets up, which the profile's photo uses.
     */
    static void initImageLoader() {
        // ImageLoader is a process-wide singleton, so it is set up only when it has not been, and
        // the helper can be called from several tests.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Types into the field, once it has its list, and picks the first suggestion.
     */
    private static void choose(AutoCompleteTextView field, String typed) throws Exception {
        // The adapter is set once the list has loaded; typing before that would have nothing to
        // filter.
        TestServer.await("the list for " + typed, () -> field.getAdapter() != null);
        field.requestFocus();
        field.setText(typed);
        // Waits until filtering is done and the first suggestion, lowercased, contains the typed
        // text, so "jawa ti" matches "Jawa Timur".
        TestServer.await("suggestions for " + typed, () -> field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().toLowerCase().contains(typed));
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Committing completion position 0 selects the first suggestion, as picking it from the
        // open dropdown would.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /**
     * The product page as a product list opens it.
     */
    public static ProductDetailActivity openProduct(int id) throws Exception {
        initImageLoader();
        // The detail reply's product object is passed on as a JSON string extra, the form a
        // product list hands over.
        String product = TestServer.post(Api.PRODUCT_DETAIL + "/" + id).getJSONObject(Api.JSON_PRODUCT).toString();
        return Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra(Api.JSON_PRODUCT_DATA, product)).setup().get();
    }

    private static ProfileActivity openProfile() throws Exception {
        ProductDetailActivity page = openProduct(101);
        // The member menu item starts ProfileActivity, and the profile is built from that intent.
        shadowOf(page).clickMenuItem(R.id.action_member);
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileIsEditedAndKept() throws Exception {
        TestServer.logIn(RuntimeEnvironment.getApplication(), "rina@example.com");
        ProfileActivity profile = openProfile();
        assertEquals("Budi", ((EditText) profile.findViewById(R.id.edt_name)).getText().toString());
        choose((AutoCompleteTextView) profile.findViewById(R.id.edt_province), "jawa ti");
        choose((AutoCompleteTextView) profile.findViewById(R.id.edt_city), "sura");
        // The city chosen must belong to the province chosen before it.
        assertEquals("Jawa Timur", profile.getSelectedCity().getProvince());
        ((EditText) profile.findViewById(R.id.edt_address)).setText("Jl. Baja 7");
        ((EditText) profile.findViewById(R.id.edt_zip_code)).setText("60111");
        profile.findViewById(R.id.rdb_male).performClick();
        // The date field opens a picker fragment tagged "test", and idling commits it. Months here
        // are zero-based, so 4 is May: saved as 1990-05-17 and shown as 17 May 1990.
        profile.findViewById(R.id.edt_date_of_birth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) profile.getSupportFragmentManager().findFragmentByTag("test");
        picker.onDayOfMonthSelected(1990, 4, 17);
        picker.getView().findViewById(R.id.done_button).performClick();
        profile.findViewById(R.id.btn_save).performClick();
        // Saving sends the profile to the server, and the success toast marks the end of that
        // request.
        TestServer.await("the saved profile", () -> profile.getString(R.string.alert_update_success).equals(ShadowToast.getTextOfLatestToast()));

        Member stored = Member.getInstance(profile);
        assertEquals("Surabaya", stored.getCity());
        assertEquals(Integer.valueOf(11), stored.getProvinceId());
        assertEquals(Member.MALE, stored.getGender());
        assertEquals("1990-05-17", stored.getDateOfBirth());
        // Clearing the kept provinces makes the reopened profile fetch them again and still show
        // the saved one.
        Province.getSharedLocalData(profile).edit().clear().commit();
        ProfileActivity again = openProfile();
        TestServer.await("the province", () -> "Jawa Timur".equals(((EditText) again.findViewById(R.id.edt_province)).getText().toString()));
        assertEquals("Surabaya", again.getSelectedCity().getCityName());
        assertEquals("17 May 1990", ((EditText) again.findViewById(R.id.edt_date_of_birth)).getText().toString());
    }

    @Test
    public void profileChecksEachField() throws Exception {
        TestServer.logIn(RuntimeEnvironment.getApplication(), "rosa@example.com");
        ProfileActivity profile = openProfile();
        // Parallel arrays: field i, its empty-field alert, and the value put back after the check,
        // so the next save fails on the next field only. A field that held text gets its old text
        // back; otherwise the value from values is used.
        int[] fields = {R.id.edt_name, R.id.edt_email, R.id.edt_telephone, R.id.edt_address,
                R.id.edt_province, R.id.edt_city, R.id.edt_zip_code};
        int[] alerts = {R.string.alert_empty_name, R.string.alert_empty_email, R.string.alert_empty_phone,
                R.string.alert_empty_address, R.string.alert_empty_province, R.string.alert_empty_city,
                R.string.alert_empty_zipcode};
        String[] values = {"Rosa", "rosa@example.com", "0812", "Jl. Baja 7", "jawa ba", "bandung", ""};
        for (int i = 0; i < fields.length; i++) {
            EditText field = profile.findViewById(fields[i]);
            String value = field.getText().toString();
            // A single space must count as empty for the alert to be set.
            field.setText(" ");
            profile.findViewById(R.id.btn_save).performClick();
            assertEquals(profile.getString(alerts[i]), field.getError().toString());
            if (field instanceof AutoCompleteTextView) {
                choose((AutoCompleteTextView) field, values[i]);
            } else {
                field.setText(value.isEmpty() ? values[i] : value);
            }
        }
    }

    @Test
    public void photoIsPickedCroppedUploadedAndShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.logIn(context, "rudi@example.com");
        // Robolectric ends the threads of the Picasso made in an earlier test; the app makes a new one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        ProfileActivity profile = openProfile();
        File picked = new File(context.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            // A 300 by 200 PNG written to the cache directory serves as the picked file.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.img_member_photo).performClick();
        // Tapping the photo starts a chooser for result; answering with the file's URI makes the
        // profile start the cropper next.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // CropImageActivity is built from the crop intent and its result is handed back to the
        // profile, which then uploads the photo.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        TestServer.await("the upload", () -> profile.getString(R.string.alert_update_photo).equals(ShadowToast.getTextOfLatestToast()));

        // The stored member's small photo URL must now lie under the server's small member-image
        // path.
        assertTrue(Member.getInstance(profile).getPhoto().getSmallUrl().startsWith(Api.SERVER + "images/member/small/"));
        ImageView photo = profile.findViewById(R.id.img_member_photo);
        // Picasso hands its pictures over in batches, 200 ms apart on the looper clock.
        TestServer.await("the photo shown", () -> {
            // Each poll moves the looper clock forward 200 ms, so each batch is delivered before
            // the drawable is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() instanceof BitmapDrawable;
        });
        // The 300x200 picture is 120x80 in its small size, and 80 across as a circle.
        assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }
}

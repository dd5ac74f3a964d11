/*
 * Drives the account screens under Robolectric against the stub shop server. It covers launcher
 * routing, sign-up checks, log-in, profile editing with a picture upload, and log-out. Tests chain
 * the real screens: sign up opens LoginActivity, its next intent builds ProductsActivity, and that
 * menu opens EditProfileActivity. Network answers arrive asynchronously, so each test waits for a
 * toast or a condition before asserting. Results are checked both in the server's user record and
 * in the shared preferences that LoginActivity writes.
 */
package com.renvivex.retrofit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.renvivex.retrofit.activites.EditProfileActivity;
import com.renvivex.retrofit.activites.LoginActivity;
import com.renvivex.retrofit.activites.ProductsActivity;
import com.renvivex.retrofit.activites.SignupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import stubshop.StubShopServer;

public class AccountJobsTest extends ShopServerTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call checks the next
     * start in order and a checked start is not seen again.
     */
    private static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no stored email, the launcher stays on the sign-up form and starts nothing. Once an
     * email is in the preferences, a fresh launch forwards to ProductsActivity and finishes
     * itself.
     */
    @Test
    public void launcherShowsSignUpFormOrGoesStraightToProductsWhenLoggedIn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvivex.retrofit");
        assertEquals(new ComponentName("com.renvivex.retrofit", SignupActivity.class.getName()), launch.getComponent());
        SignupActivity form = Robolectric.buildActivity(SignupActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_sign_up).getVisibility());
        assertNull(shadowOf(form).getNextStartedActivity());

        prefs().edit().putString("email", "mona@shop.test").apply();
        SignupActivity loggedIn = Robolectric.buildActivity(SignupActivity.class, launch).setup().get();
        assertStarted(loggedIn, ProductsActivity.class);
        assertTrue(loggedIn.isFinishing());
    }

    @Test
    public void signUpRegistersTheUserAndOpensLogIn() throws Exception {
        // The arguments are name, email, phone, password and confirmation. Only one name is typed,
        // yet the server stores "qq" as the last name, so the sign-up screen must send that fixed
        // value. A non-empty token shows a device token reached the server.
        SignupActivity activity = signUp("Mona", "mona@shop.test", "0100", "secret", "secret");
        waitForToast("Registered, welcome Mona");
        StubShopServer.User user = server.user("mona@shop.test");
        assertEquals("qq", user.lastName);
        assertEquals("0100", user.phone);
        assertEquals("secret", user.password);
        assertTrue(!user.token.isEmpty());
        assertStarted(activity, LoginActivity.class);
    }

    @Test
    public void signUpRefusesEmptyFieldsUnequalPasswordsAndATakenEmail() throws Exception {
        // Empty name and phone are each reported in the same attempt, so both toasts must appear,
        // not only the latest.
        signUp("", "mona@shop.test", "", "secret", "secret");
        assertTrue(ShadowToast.showedToast("Name Should be not Empty"));
        assertTrue(ShadowToast.showedToast("Phone Should be not Empty"));
        signUp("Mona", "mona@shop.test", "0100", "secret", "other");
        assertEquals("Password not Equals", ShadowToast.getTextOfLatestToast());
        // No attempt so far reached the server, since every check failed locally.
        assertNull(server.user("mona@shop.test"));

        SignupActivity first = signUp("Mona", "mona@shop.test", "0100", "secret", "secret");
        waitForToast("Registered, welcome Mona");
        assertStarted(first, LoginActivity.class);
        // A second sign-up with the same email gets the server's refusal as a toast and must not
        // move on to LoginActivity.
        SignupActivity again = signUp("Mona", "mona@shop.test", "0100", "secret", "secret");
        waitForToast("This email is already registered");
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signUpWithoutServerToastsNetworkError() throws Exception {
        // With the server stopped, the call fails in transport and the failure callback's toast
        // appears.
        server.stop();
        signUp("Mona", "mona@shop.test", "0100", "secret", "secret");
        waitForToast("Network Error");
    }

    @Test
    public void logInStoresTheUserAndOpensProducts() throws Exception {
        // Returns the intent LoginActivity started after a successful log-in.
        Intent next = signUpAndLogIn("mona@shop.test", "0100");
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // The server's id is text; the stored int must equal its parsed value, matching the
        // parseInt in LoginActivity.
        assertEquals(Integer.parseInt(server.user("mona@shop.test").id), prefs().getInt("id", -1));
        assertEquals("Mona", prefs().getString("fName", null));
        assertEquals("qq", prefs().getString("lName", null));
        assertEquals("mona@shop.test", prefs().getString("email", null));
        assertEquals("secret", prefs().getString("password", null));
        assertEquals("0100", prefs().getString("phone", null));
        // The new user has no picture, so the stored picture name reads back as an empty string,
        // not null.
        assertEquals("", prefs().getString("image", null));
    }

    @Test
    public void logInWithWrongCredentialsToastsTheServerMessage() throws Exception {
        SignupActivity signup = signUp("Mona", "mona@shop.test", "0100", "secret", "secret");
        waitForToast("Registered, welcome Mona");
        assertStarted(signup, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "mona@shop.test");
        // The phone differs from the registered "0100", so the server answers with a non-zero
        // error code and its message.
        type(login, R.id.login_phone, "0199");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("Wrong email or phone");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Nothing is saved, since the preferences are written only on error code 0.
        assertTrue(prefs().getAll().isEmpty());
    }

    /**
     * Logs in, builds ProductsActivity from the log-in's next intent, picks the edit menu item,
     * and builds EditProfileActivity from the intent that item started.
     */
    private EditProfileActivity openEditProfile() throws Exception {
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class,
                signUpAndLogIn("mona@shop.test", "0100")).setup().get();
        shadowOf(products).clickMenuItem(R.id.edit);
        return Robolectric.buildActivity(EditProfileActivity.class, shadowOf(products).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void editProfileSavesTheChangedUser() throws Exception {
        EditProfileActivity edit = openEditProfile();
        // The form is pre-filled from the stored user before any edit.
        assertEquals("Mona", ((EditText) edit.findViewById(R.id.edit_et_namef)).getText().toString());
        assertEquals("0100", ((EditText) edit.findViewById(R.id.edit_et_phone)).getText().toString());
        type(edit, R.id.edit_et_namel, "Adel");
        edit.findViewById(R.id.btn_save).performClick();
        // Waits for the toast that follows the server's answer to the save; the server record and
        // the preferences are checked only after it.
        waitForToast("تم التعديل بنجاح");
        assertEquals("Adel", server.user("mona@shop.test").lastName);
        assertEquals("Adel", prefs().getString("lName", null));
        assertStarted(edit, ProductsActivity.class);
    }

    @Test
    public void editProfileMarksAnEmptyFieldAndBackReturnsToProducts() throws Exception {
        EditProfileActivity edit = openEditProfile();
        type(edit, R.id.edit_et_email, "");
        edit.findViewById(R.id.btn_save).performClick();
        // The empty email field gets the error text on its own layout, while untouched fields such
        // as til_1 stay without error.
        assertEquals("لا ينبغي ان يكون فارغـا", ((TextInputLayout) edit.findViewById(R.id.til_4)).getError());
        assertNull(((TextInputLayout) edit.findViewById(R.id.til_1)).getError());
        // This button leaves without saving, so the server keeps the old email.
        edit.findViewById(R.id.btn_forget).performClick();
        assertStarted(edit, ProductsActivity.class);
        assertEquals("mona@shop.test", server.user("mona@shop.test").email);
    }

    @Test
    public void profilePictureIsPickedUploadedAndShownNextTime() throws Exception {
        EditProfileActivity edit = openEditProfile();
        edit.findViewById(R.id.img_profile).performClick();
        // Tapping the picture first asks for read access to storage.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial, the last request is still the same object and no picker is started.
        assertSame(asked, shadowOf(edit).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.img_profile).performClick();
        // With access granted, a second tap starts a chooser for a result with request code 111,
        // wrapping an ACTION_PICK intent.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Makes a real 8 by 8 PNG file, so the activity decodes an actual image and the upload can
        // be compared byte for byte.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File picture = Files.write(Files.createTempFile("picked", ".png"), png.toByteArray()).toFile();
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(hasBitmap(edit.findViewById(R.id.img_profile)));
        edit.findViewById(R.id.btn_save).performClick();
        waitForToast("تم التعديل بنجاح");

        // The server names the stored file; the same name must be in the preferences, and the
        // bytes served under uploads/users must equal the picked file.
        String image = server.user("mona@shop.test").image;
        assertEquals(image, prefs().getString("image", null));
        byte[] stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.baseUrl() + "uploads/users/" + image).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);

        // A fresh edit screen, built with no intent, must load the stored picture on its own,
        // which happens after setup, hence the wait.
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitUntil(() -> hasBitmap(again.findViewById(R.id.img_profile)));
    }

    @Test
    public void logOutClearsTheTokenAndPrefsAndOpensSignUp() throws Exception {
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class,
                signUpAndLogIn("mona@shop.test", "0100")).setup().get();
        shadowOf(products).clickMenuItem(R.id.logout);
        // The logout call runs asynchronously, so this waits until every preference key is gone;
        // the server's token must then be null and the sign-up screen started.
        waitUntil(() -> prefs().getAll().isEmpty());
        assertNull(server.user("mona@shop.test").token);
        assertStarted(products, SignupActivity.class);
    }
}

/*
 * Walks the shop screens under Robolectric against the stub shop server. It checks the banner
 * strip and its details, brand to items to item details, search filtering, the WhatsApp chat, and
 * error handling. The stub serves three brands and three banners, and most tests begin from a
 * ProductsActivity that has shown all three brand rows. Screens fill in after asynchronous calls,
 * so tests poll with waitUntil before reading views. Intents started by one screen are used to
 * build the next, following the real navigation.
 */
package com.renvivex.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.retrofit.activites.ChatActivity;
import com.renvivex.retrofit.activites.E3lanDetilesActivity;
import com.renvivex.retrofit.activites.PriductDetilesActivity;
import com.renvivex.retrofit.activites.ProductsActivity;
import com.renvivex.retrofit.activites.TypesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShopJobsTest extends ShopServerTest {

    /**
     * Waits until the adapter is set and all three brand rows are laid out, so child indexes below
     * match brand positions.
     */
    private ProductsActivity products() throws InterruptedException {
        ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        ListView brands = activity.findViewById(R.id.lv_products);
        waitUntil(() -> brands.getAdapter() != null && brands.getChildCount() == 3);
        return activity;
    }

    /**
     * Reads a TextView's text as a plain string by id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bannersShowWithTheirImagesScrollAndOpenTheirDetails() throws Exception {
        RecyclerView banners = products().findViewById(R.id.rv_a3lan);
        // The first banner is ready once its text and its downloaded image are bound.
        waitUntil(() -> banners.getAdapter() != null && banners.getChildCount() > 0
                && hasBitmap(banners.getChildAt(0).findViewById(R.id.iv_img)));
        assertEquals(3, banners.getAdapter().getItemCount());
        assertEquals("Winter sale", ((TextView) banners.getChildAt(0).findViewById(R.id.pro_name)).getText());
        assertEquals("Up to 30% off every phone",
                ((TextView) banners.getChildAt(0).findViewById(R.id.pro_detiles)).getText());
        // The strip scrolls by itself; an offset above 0 shows it moved without any touch.
        waitUntil(() -> banners.computeHorizontalScrollOffset() > 0);

        RecyclerView.ViewHolder second = banners.findViewHolderForAdapterPosition(1);
        second.itemView.performClick();
        // The click's start is read from the application's shadow, which holds the next started
        // activity whatever context started it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        E3lanDetilesActivity details = Robolectric.buildActivity(E3lanDetilesActivity.class, next).setup().get();
        waitUntil(() -> hasBitmap(details.findViewById(R.id.e3lan_img)));
        assertEquals("New arrivals", text(details, R.id.e3lan_title));
        assertEquals("The Orbit watch is in", text(details, R.id.e3lan_detiles));
    }

    @Test
    public void brandsOpenTheirItemsWhichOpenTheirDetails() throws Exception {
        ProductsActivity products = products();
        ListView brands = products.findViewById(R.id.lv_products);
        // Row 1 holds the second brand, whose number is 2, as the extra checked below shows.
        assertEquals("Orbit", ((TextView) brands.getChildAt(1).findViewById(R.id.product_name)).getText());
        brands.getChildAt(1).performClick();
        Intent typesIntent = shadowOf(products).getNextStartedActivity();
        assertEquals(TypesActivity.class.getName(), typesIntent.getComponent().getClassName());
        assertEquals(2, typesIntent.getIntExtra("brandno", -1));

        TypesActivity types = Robolectric.buildActivity(TypesActivity.class, typesIntent).setup().get();
        ListView items = types.findViewById(R.id.listview);
        // That brand has two items; the item list shows plain TextView rows.
        waitUntil(() -> items.getChildCount() == 2);
        assertEquals("Orbit Buds", ((TextView) items.getChildAt(1)).getText());
        shadowOf(items).performItemClick(1);
        Intent detailsIntent = shadowOf(types).getNextStartedActivity();
        // Clicking an item passes its name and keeps the brand number, the two keys the details
        // request needs.
        assertEquals("Orbit Buds", detailsIntent.getStringExtra("itemname"));
        assertEquals(2, detailsIntent.getIntExtra("brandno", -1));

        PriductDetilesActivity details = Robolectric.buildActivity(PriductDetilesActivity.class, detailsIntent)
                .setup().get();
        waitUntil(() -> hasBitmap(details.findViewById(R.id.imageView)));
        assertEquals("Orbit", text(details, R.id.textView5));
        // The price is shown with a fixed text suffix after the number.
        assertEquals("950 جنيه", text(details, R.id.textView7));
        assertEquals("Orbit Buds", text(details, R.id.textView8));
        assertEquals("متوفر", text(details, R.id.textView6));
        // The floating button starts the same WhatsApp-pinned intent as the chat screen.
        details.findViewById(R.id.floatingActionButton).performClick();
        assertEquals("com.whatsapp", shadowOf(details).getNextStartedActivity().getPackage());
    }

    @Test
    public void itemOutOfStockShowsNotAvailable() throws Exception {
        // Builds the details screen straight from extras, skipping the lists, for an item the
        // server reports as out of stock.
        Intent intent = new Intent().putExtra("brandno", 1).putExtra("itemname", "Nova Tablet");
        PriductDetilesActivity details = Robolectric.buildActivity(PriductDetilesActivity.class, intent).setup().get();
        // The stock label is empty until the response arrives, so any non-empty text means it has
        // been set.
        waitUntil(() -> text(details, R.id.textView6).length() > 0);
        assertEquals("غير متوفر", text(details, R.id.textView6));
    }

    @Test
    public void searchKeepsOnlyMatchingBrands() throws Exception {
        ProductsActivity products = products();
        ListView brands = products.findViewById(R.id.lv_products);
        ((EditText) products.findViewById(R.id.et_search)).setText("rbi");
        assertEquals(1, brands.getAdapter().getCount());
        assertEquals("Orbit", ((com.renvivex.retrofit.model.resonses.ShowItemsResponse.AllItemBean)
                brands.getAdapter().getItem(0)).getBrandname());
        ((EditText) products.findViewById(R.id.et_search)).setText("Acme");
        assertEquals(0, brands.getAdapter().getCount());
    }

    @Test
    public void chatOpensWhatsAppFromTheMenuAndTheButton() throws Exception {
        ProductsActivity products = products();
        // The chat menu item opens ChatActivity, which starts the WhatsApp intent at once and
        // finishes itself.
        shadowOf(products).clickMenuItem(R.id.chat);
        Intent chatIntent = shadowOf(products).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        Intent whatsApp = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(Uri.parse("https://api.whatsapp.com/send?phone=+15550100123"), whatsApp.getData());
        assertTrue(chat.isFinishing());

        // The products screen's own button must open the same chat URI without going through
        // ChatActivity.
        products.findViewById(R.id.btn_whats_app).performClick();
        assertEquals(whatsApp.getData(), shadowOf(products).getNextStartedActivity().getData());
    }

    @Test
    public void chatWithoutWhatsAppToastsToInstallIt() {
        // With activity checking on, a start that no installed activity can handle throws
        // ActivityNotFoundException, which ChatActivity catches and turns into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.buildActivity(ChatActivity.class).setup();
        assertEquals("Please install whatsapp app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productsOnAnHttpErrorShowNoBrands() throws Exception {
        // A changed base URL makes ApiCreater build a new Retrofit instance, so the items request
        // goes under "gone/" and fails with an HTTP error status.
        System.setProperty("shop.base.url", server.baseUrl() + "gone/");
        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // An HTTP error only logs, so there is nothing to wait for. The test waits a fixed two
        // seconds and then checks that no adapter was set.
        long answered = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > answered);
        assertNull(((ListView) products.findViewById(R.id.lv_products)).getAdapter());
    }

    @Test
    public void productsWithoutServerToastTheConnectionErrors() throws Exception {
        // With the server stopped, both calls the products screen makes fail in transport.
        server.stop();
        Robolectric.buildActivity(ProductsActivity.class).setup();
        // Each failure shows its own toast, so both texts must have been shown, in any order.
        waitUntil(() -> ShadowToast.showedToast("error connection to the internet")
                && ShadowToast.showedToast("\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\ufef7\u0646\u062a\u0631\u0646\u062a "));
    }
}

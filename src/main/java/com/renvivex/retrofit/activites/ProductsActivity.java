/*
 * Shows a product list and a horizontally scrolling banner strip, both filled by separate
 * asynchronous service calls started in onCreate. The product list lives in products. Typing in
 * the search field rebuilds the ListView adapter from a filtered copy of that list, so searching
 * before fill's response arrives filters an empty list. The banner list e3lans is shared by the
 * scroll listener, which loops the strip back to its first item, and by autoScroll. The options
 * menu opens profile editing or chat, or logs out, which clears the stored user and returns to
 * SignupActivity as a fresh task.
 */
package com.renvivex.retrofit.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.retrofit.R;
import com.renvivex.retrofit.adapters.E3lanAdapter;
import com.renvivex.retrofit.adapters.ProductAdapter;
import com.renvivex.retrofit.model.resonses.LogOutResponse;
import com.renvivex.retrofit.model.resonses.ShowE3lanResponse;
import com.renvivex.retrofit.model.resonses.ShowItemsResponse;
import com.renvivex.retrofit.model.resonses.ShowItemsResponse.AllItemBean;
import com.renvivex.retrofit.rest.ApiCreater;
import com.renvivex.retrofit.rest.Services;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsActivity extends AppCompatActivity {

    Toolbar toolbar ;
    EditText et_search ;
    ProductAdapter productAdapter;
    ListView lv ;
    /**
     * Holds the full, unfiltered result of fill. search only reads it and never changes it, so
     * clearing the search field brings back the whole list.
     */
    List<AllItemBean> products ;
    FloatingActionButton btn_whats_app ;
    RecyclerView recyclerView;
    E3lanAdapter adapter;
    /**
     * Starts empty and is replaced, not appended to, when the banner call succeeds. Until then its
     * size is 0, so size() - 1 in the scroll checks is -1.
     */
    ArrayList<ShowE3lanResponse.E3lan> e3lans = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        toolbar =findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        et_search = findViewById(R.id.et_search);
        btn_whats_app =findViewById(R.id.btn_whats_app);
        recyclerView = findViewById(R.id.rv_a3lan);
        // The banner call here and the product call in fill run concurrently, and their responses
        // may arrive in either order.
        fullE3lans();

        btn_whats_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url ="";
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    url ="https://api.whatsapp.com/send?phone="+ "+15550100123";
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }catch (Exception e){
                    Toast.makeText(ProductsActivity.this, "Please install whatsapp app", Toast.LENGTH_SHORT).show();
                }

            }
        });

        products = new ArrayList<>() ;
        lv = findViewById(R.id.lv_products);
        fill() ;

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, deletions included, so the list always matches the
                // current field text. An empty string matches every product, because contains("")
                // is true.
                search(s.toString()) ;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This small initial nudge triggers onScrolled, which keeps issuing further small scrolls,
        // so the strip moves by itself.
        recyclerView.smoothScrollBy(100,0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // When the last banner is on screen, the strip jumps back to the first so it
                // loops. For example, with 5 banners, seeing position 4 resets the strip to
                // position 0.
                if (lastVisiblePosition == e3lans.size() - 1) {
                    recyclerView.scrollToPosition(0);
                }
                // Each of these 10-pixel horizontal steps produces another onScrolled call, so the
                // steps chain into continuous movement.
                recyclerView.smoothScrollBy(10, 0);

            }
        });

    }
    private void fullE3lans() {
        Services service = ApiCreater.createService(Services.class);
        Call <ShowE3lanResponse> call = service.show_e3lan();
        call.enqueue(new Callback<ShowE3lanResponse>() {
            @Override
            public void onResponse(Call<ShowE3lanResponse> call, Response<ShowE3lanResponse> response) {

                if (response.isSuccessful()) {
                    try {
                        // Only an error code of 0 installs the banners; any other code leaves the
                        // strip as it was. A null body throws here and is logged by the catch
                        // below rather than crashing the callback.
                        if (response.body().getError() == 0) {
                            e3lans = response.body().getE3lan();
                            adapter = new E3lanAdapter(e3lans, getApplicationContext());
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                            // Horizontal orientation matches the x-only scrolling done by
                            // smoothScrollBy in the scroll listener.
                            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(adapter);

                            // autoScroll is started only once banners have actually been
                            // installed.
                            autoScroll();
                        }
                    }catch (Exception exception){
                        Log.e("error response", "error 144" + exception.getMessage());
                    }
                }

            }
            @Override
            public void onFailure(Call<ShowE3lanResponse> call, Throwable t) {
                // Runs for transport failures such as no connection. HTTP error statuses arrive in
                // onResponse instead, where they are silently ignored.
                Toast.makeText(ProductsActivity.this, "\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\ufef7\u0646\u062a\u0631\u0646\u062a ", Toast.LENGTH_SHORT).show();
                Log.e("error response", "error 120" + t.getMessage());
            }
        });
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        autoScroll();
    }


    private void autoScroll() {
        // Runs on a background thread so the 3-second sleep never blocks the UI thread. The loop
        // reads only e3lans.size() from shared state.
        new Thread() {
            @Override
            public void run() {
                int scrollPosition = 0;
                try {
                    // Cycles the banner position, wrapping back to the first one after the last
                    while (true) {
                        // With 3 banners the counter goes 0, 1, 2, then is set to -1 and
                        // incremented back to 0.
                        if (scrollPosition==e3lans.size()-1)
                            scrollPosition=-1;
                        scrollPosition++;
                        Thread.sleep(3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    void fill(){
        Services service = ApiCreater.createService(Services.class) ;
        service.getItems().enqueue(new Callback<ShowItemsResponse>() {
            @Override
            public void onResponse(Call<ShowItemsResponse> call, Response<ShowItemsResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("success response => ", "success response => " + response.body().toString());
                    // Replaces the backing list, so later searches filter the newly received
                    // items. A non-success status leaves the previous list and adapter in place.
                    products = response.body().getAll_item() ;
                    productAdapter = new ProductAdapter(ProductsActivity.this, R.layout.item_product, products);
                    lv.setAdapter(productAdapter);
                }
            }

            @Override
            public void onFailure(Call<ShowItemsResponse> call, Throwable t) {
                Toast.makeText(ProductsActivity.this, "error connection to the internet", Toast.LENGTH_SHORT).show();
                Log.e("error response", "error 148" + t.getMessage());
            }
        });
    }

    /**
     * Collects, in their original order, the products whose brand name contains the text. The
     * match is case-sensitive, so typing "Ab" keeps "Abc" but not "abc". A fresh adapter is then
     * swapped into the ListView rather than updating the existing one.
     */
    void search( String name ){
        List<AllItemBean> allItemBeans = new ArrayList<>() ;
        for(AllItemBean productx : products ){
            if(productx.getBrandname().contains(name))
                allItemBeans.add(productx) ;
        }
        productAdapter = new ProductAdapter(this, R.layout.item_product, allItemBeans);
        lv.setAdapter(productAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu , menu);
        return true ;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Item ids come from main_menu; any other item falls through to the default handling in
        // super.
        switch (item.getItemId()) {
            case R.id.edit:
                edit();
                return true;
            case R.id.chat:
                chat();
                return true;
            case R.id.logout:
                logout() ;
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    private void edit() {
            startActivity(new Intent(this, EditProfileActivity.class));
    }
    private void logout() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Falls back to user id 1 when no id has been stored.
        int id_user   = sharedPreferences.getInt("id", 1);

        Services service = ApiCreater.createService(Services.class);
        Call <LogOutResponse> call = service.Logout_token(id_user);
        call.enqueue(new Callback<LogOutResponse>() {
            @Override
            public void onResponse(Call<LogOutResponse> call, Response<LogOutResponse> response) {
                // A non-success status does nothing, so the user stays logged in locally.
                if (response.isSuccessful()) {
                    // Clearing the whole "user" file also removes the stored email, so
                    // SignupActivity's onStart no longer redirects back to this screen.
                    getApplicationContext().getSharedPreferences("user",MODE_PRIVATE).edit().clear().apply();
                    Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops this activity and everything below
                    // it, so Back cannot return to the product screen after logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }

            }

            @Override
            public void onFailure(Call<LogOutResponse> call, Throwable t) {
                Toast.makeText(ProductsActivity.this, "\u062a\u0623\u0643\u062f \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\ufef7\u0646\u062a\u0631\u0646\u062a ", Toast.LENGTH_SHORT).show();
                Log.e("error response", "error 120" + t.getMessage());
            }
        });
    }



    private void chat() {
        startActivity(new Intent(this, ChatActivity.class));
    }

}

/*
 * Shows one catalogue item's details: the screen reads a brand number and an item name from its
 * launch extras, asks the REST service for that item and fills the text views and the image from
 * the first entry of the reply. A floating button opens a chat link in an external app and shows a
 * toast if it cannot be launched. The progress bar is made visible before the request is enqueued
 * and is hidden again in both the response and the failure callback.
 */
package com.renvivex.retrofit.activites

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renvivex.retrofit.R
import com.renvivex.retrofit.model.resonses.ShowDetailsResponse
import com.renvivex.retrofit.rest.ApiCreater
import com.renvivex.retrofit.rest.Services
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PriductDetilesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_priduct_detiles)
        // Launching without extras, or without an "itemname" string, throws here, because the
        // bundle is dereferenced with !! and the name is cast to a non-null String.
        val b = intent.extras
        val id = b!!.getInt("brandno")
        val name = b.getString("itemname") as String
        findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            try {
                val url = "https://api.whatsapp.com/send?phone=" + "+200000000000"
                val i = Intent(Intent.ACTION_VIEW)
                // Setting the package limits the intent to that one app. If the app is not
                // installed, startActivity throws, and the catch below shows the install hint.
                i.setPackage("com.whatsapp")
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: Exception) {
                Toast.makeText(this, "Please install whatsapp app", Toast.LENGTH_SHORT).show()
            }
        }
        Log.e("id----------", "$id$name")
        // Shown before the request and hidden again when it ends, whatever the outcome.
        findViewById<ProgressBar>(R.id.progressBar2).visibility = View.VISIBLE
        // The brand number and the item name together select the item on the server. The call is
        // asynchronous, and Retrofit on Android delivers its callbacks on the main thread, so they
        // may touch views directly.
        ApiCreater.createService<Services>(Services::class.java).show_details_catitem(id, name)
            .enqueue(object : Callback<ShowDetailsResponse?> {
                override fun onResponse(
                    call: Call<ShowDetailsResponse?>,
                    response: Response<ShowDetailsResponse?>
                ) {
                    // A non-2xx response leaves every view but the progress bar unchanged.
                    if (response.isSuccessful()) {
                        val detailsResponse = response.body()!!
                        // Only the first entry of itemDetails is displayed, so the reply is
                        // expected to hold at least one entry.
                        val data = detailsResponse.itemDetails.get(0)
                        var text = findViewById<TextView>(R.id.textView5)
                        text.setText(data.brandname)
                        text = findViewById<TextView>(R.id.textView7)
                        // The price is shown as returned, with a currency word appended after a
                        // space.
                        text.setText(data.sellprice + " جنيه")
                        text = findViewById<TextView>(R.id.textView8)
                        text.setText(data.itemname)
                        // Any quantity above zero selects the in-stock label, and zero or less
                        // selects the out-of-stock label. For example, qty 3 shows the first label
                        // and 0 shows the second.
                        if (data.qty.toInt() > 0) {
                            text = findViewById<TextView>(R.id.textView6)
                            text.setText("متوفر")
                        } else {
                            text = findViewById<TextView>(R.id.textView6)
                            text.setText("غير متوفر")
                        }
                        try {
                            // The image is loaded only when a file name is present. Its URL is the
                            // service base URL followed by "uploads/" and that name, so photo.jpg
                            // becomes <base>uploads/photo.jpg.
                            if (data.image != null) {
                                Picasso.get().load(ApiCreater.baseUrl() + "uploads/" + data.image)
                                    .into(findViewById<ImageView>(R.id.imageView))
                            }
                        } catch (e: Exception) {
                        }
                    }
                    findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                }

                // Runs when no HTTP response was received at all, for example when the network is
                // unreachable. An HTTP error status goes to onResponse instead.
                override fun onFailure(call: Call<ShowDetailsResponse?>, t: Throwable) {
                    Toast.makeText(
                        this@PriductDetilesActivity,
                        "error connection to the internet",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e("error response", "error 148" + t.message)
                    findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                }
            })
    }
}

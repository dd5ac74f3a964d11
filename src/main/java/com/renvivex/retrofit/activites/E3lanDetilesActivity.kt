/*
 * Fetches one e3lan record by the id passed in the launching intent and fills a details screen
 * with it. onCreate reads the id, builds a Services client through ApiCreater and queues
 * show_e3lan_ByID so the request runs off the main thread. The callback writes the first entry's
 * details and title into text views and loads its image with Picasso from the uploads/e3lan/ path
 * under the base URL. A failed request only shows a toast and logs the throwable message.
 */
package com.renvivex.retrofit.activites

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvivex.retrofit.R
import com.renvivex.retrofit.model.resonses.E3lanDetilsRespnse
import com.renvivex.retrofit.rest.ApiCreater
import com.renvivex.retrofit.rest.Services
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class E3lanDetilesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_e3lan_detiles)
        // The extra goes through toString first, so a caller may store it as an Int or a String; a
        // non-numeric value throws NumberFormatException before any request is made.
        val id = Integer.parseInt(intent.extras!!.get("id").toString())
        var service = ApiCreater.createService(Services::class.java)
        var call = service.show_e3lan_ByID(id)
        call.enqueue(object : Callback<E3lanDetilsRespnse> {
            override fun onFailure(call: Call<E3lanDetilsRespnse>, t: Throwable) {
                Toast.makeText(applicationContext, "تأكد من االاتصال بالانترنت", Toast.LENGTH_LONG)
                    .show()
                Log.e("eeeeee", t.message)
            }

            override fun onResponse(
                call: Call<E3lanDetilsRespnse>,
                response: Response<E3lanDetilsRespnse>,
            ) {
                if (response.isSuccessful) {
                    // Only the first element of e3lanDetails is shown, and this line sits outside
                    // the try blocks, so an empty list throws here.
                    val body = response.body()!!.e3lanDetails[0]
                    try {
                        // Each view update has its own try, so one field failing does not stop the
                        // others from being filled.
                        findViewById<TextView>(R.id.e3lan_detiles).text = body.details.toString()
                    } catch (e: Exception) {

                    }
                    try {
                        findViewById<TextView>(R.id.e3lan_title).text = body.title.toString()

                    } catch (e: Exception) {

                    }
                    try {
                        // For example, an image of a.png gives baseUrl() followed by
                        // uploads/e3lan/a.png.
                        var pic = ApiCreater.baseUrl() + "uploads/e3lan/" + body.image
                        Picasso.get().load(pic).into(findViewById<ImageView>(R.id.e3lan_img))
                    } catch (e: Exception) {

                    }
                }

            }

        })

    }
}

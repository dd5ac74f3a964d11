/*
 * Lists the item names of one brand and opens the details screen for a tapped name. The adapter
 * and the network callback share one ArrayList: fullArrayList returns it empty right away, and
 * when the reply arrives the callback appends every item name and tells the adapter to refresh.
 */
package com.renvivex.retrofit.activites

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renvivex.retrofit.R
import com.renvivex.retrofit.model.resonses.CatogryItemsResponse
import com.renvivex.retrofit.rest.ApiCreater
import com.renvivex.retrofit.rest.Services

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TypesActivity() : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_types)

        val b = intent.extras
        val id = b.getInt("brandno")
        val arrayList: ArrayList<String> = fullArrayList(id)
        val arrayAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, arrayList
        )
        findViewById<ListView>(R.id.listview).adapter = arrayAdapter
        findViewById<ListView>(R.id.listview).onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                rowId: Long
            ) {
                Log.e("naqqqqqqqqqqqqqqqqme", arrayList[position])
                val intent = Intent(applicationContext, PriductDetilesActivity::class.java)
                // These two keys are exactly the ones PriductDetilesActivity reads, and there they
                // become the request parameters for the item.
                intent.putExtra("itemname", arrayList[position])
                intent.putExtra("brandno", id)
                startActivity(intent)
            }
        }
    }

    /**
     * This must run after setContentView because it touches the progress bar. Since the callback
     * runs only after onCreate returns, the list view already has its adapter when the callback
     * casts it.
     */
    private fun fullArrayList(brandno: Int): ArrayList<String> {
        val itemNames = ArrayList<String>()
        findViewById<ProgressBar>(R.id.progressBar3).visibility = View.VISIBLE
        val call = ApiCreater.createService(Services::class.java).show_catItem(brandno)
        call.enqueue(object : Callback<CatogryItemsResponse> {
            override fun onResponse(
                call: Call<CatogryItemsResponse>,
                response: Response<CatogryItemsResponse>
            ) {
                if (response.isSuccessful) {
                    val itemsResponse: CatogryItemsResponse = response.body()!!
                    // Names are appended in reply order. An empty catItem leaves the list empty,
                    // and the screen stays blank.
                    for (item in itemsResponse.catItem) {
                        itemNames.add(item.itemname)
                        Log.e("aaaaaaaa", item.itemname)
                    }
                    (findViewById<ListView>(R.id.listview).adapter as ArrayAdapter<*>).notifyDataSetChanged()
                }
                // The progress bar is hidden whether or not the status was successful. A non-2xx
                // reply adds no rows and shows no message.
                findViewById<ProgressBar>(R.id.progressBar3).visibility = View.GONE
            }

            override fun onFailure(call: Call<CatogryItemsResponse>, t: Throwable) {
                Toast.makeText(
                    this@TypesActivity,
                    "error connection to the internet",
                    Toast.LENGTH_SHORT
                ).show()
                Log.e("error response", "error 100" + t.message)
                findViewById<ProgressBar>(R.id.progressBar3).visibility = View.GONE
            }
        })
        return itemNames
    }
}

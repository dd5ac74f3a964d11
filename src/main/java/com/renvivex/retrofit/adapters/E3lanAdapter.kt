/*
 * Binds ShowE3lanResponse.E3lan records into RecyclerView rows that show a title, a details text
 * and a circular image, and opens a details screen for the tapped record. onBindViewHolder fills
 * each row from the record at its position and attaches the same navigation handler to all four
 * row views. A tap anywhere on the row therefore passes that record's id as the "id" extra.
 */
package com.renvivex.retrofit.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.retrofit.R
import com.renvivex.retrofit.activites.E3lanDetilesActivity
import com.renvivex.retrofit.model.resonses.ShowE3lanResponse
import com.renvivex.retrofit.rest.ApiCreater
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class E3lanAdapter(var mylist: ArrayList<ShowE3lanResponse.E3lan>, var context: Context) :
    RecyclerView.Adapter<E3lanAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_e3lan, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = mylist[position]
        // Each field is set inside its own try, so a failure on the title, the details or the
        // image load still leaves the other views bound.
        try {
            holder.textviewName.text = arrayItem.title.toString()
        } catch (e: java.lang.Exception) {
        }
        try {
            holder.textviewDet.text = arrayItem.details.toString()
        } catch (e: java.lang.Exception) {
        }
        try {
            // The image URL is the service base URL followed by "uploads/e3lan/" and the record's
            // image name.
            Picasso.get().load(ApiCreater.baseUrl() + "uploads/e3lan/" + arrayItem.image)
                .into(holder.Img)
        } catch (e: java.lang.Exception) {
        }
        // Listeners are set again on every bind, so a recycled holder opens the record now at its
        // position and not the one it showed before.
        holder.textviewDet.setOnClickListener { goToDetils(arrayItem.id) }
        holder.Img.setOnClickListener { goToDetils(arrayItem.id) }
        holder.textviewName.setOnClickListener { goToDetils(arrayItem.id) }
        holder.layout.setOnClickListener { goToDetils(arrayItem.id) }
    }

    private fun goToDetils(id: String) {
        val intent = Intent(context, E3lanDetilesActivity::class.java)
        intent.putExtra("id", id)
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, and this adapter accepts any Context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

    /**
     * The four views are looked up once, when the holder is created, so that binding does not
     * search the row's view hierarchy each time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textviewName: TextView =
            itemView.findViewById(R.id.pro_name)
        var textviewDet: TextView =
            itemView.findViewById(R.id.pro_detiles)
        var Img: CircleImageView =
            itemView.findViewById(R.id.iv_img)
        var layout: LinearLayout =
            itemView.findViewById(R.id.layout)

    }

}

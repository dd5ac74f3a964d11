/*
 * Shows no screen of its own. On creation it asks the WhatsApp app to open a chat with a fixed
 * number. If no activity can take that intent, it toasts an install hint instead.
 */
package com.renvivex.retrofit.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Opens the shop's WhatsApp chat, as ProductsActivity's btn_whats_app does, and finishes. */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Pinning the package means no other app can take the link, so a device without
            // WhatsApp ends in the catch.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + "+15550100123"));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "Please install whatsapp app", Toast.LENGTH_SHORT).show();
        }
        // This runs on both paths, so the activity never stays behind the chat or the toast.
        finish();
    }
}

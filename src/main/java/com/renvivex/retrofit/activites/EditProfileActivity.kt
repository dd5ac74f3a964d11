/*
 * Lets a signed-in user edit their profile fields and picture, sending them to the server and
 * mirroring them in the "user" shared preferences. setDataToUI fills the form from those
 * preferences at start. Tapping the picture runs a permission check that leads to gotoImage, and
 * onActivityResult then stores the chosen uri. Saving checks that all five fields are filled,
 * disables the button and calls editUserData, which builds a multipart request with an optional
 * image part. On success SaveUserDataToSP writes the new values back and ProductsActivity is
 * started; the progress bar and save button are restored after every response or failure.
 */
package com.renvivex.retrofit.activites

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.renvivex.retrofit.R
import com.renvivex.retrofit.model.resonses.EditResponse
import com.renvivex.retrofit.rest.ApiCreater
import com.renvivex.retrofit.rest.Services
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setDataToUI()
        // The Boolean result is ignored because the pick finishes later, through onActivityResult
        // or onRequestPermissionsResult.
        findViewById<CircleImageView>(R.id.img_profile).setOnClickListener {
            isStoragePermissionGranted()
        }
        findViewById<FloatingActionButton>(R.id.floatingActionButton).setOnClickListener {
            // The intent is pinned to one package, so startActivity throws when that app is not
            // installed, and the catch shows the install toast instead.
            try {
                var number = "+200000000000"
                var url = "https://api.whatsapp.com/send?phone=$number"
                val sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.setPackage("com.whatsapp")
                sendIntent.data = Uri.parse(url)
                startActivity(sendIntent)
            } catch (e: Exception) {
                Toast.makeText(this, "Please install whatsapp app", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val email = findViewById<EditText>(R.id.edit_et_email).text.toString()
            val namef = findViewById<EditText>(R.id.edit_et_namef).text.toString()
            val namel = findViewById<EditText>(R.id.edit_et_namel).text.toString()
            val password = findViewById<EditText>(R.id.edit_et_password).text.toString()
            val phone = findViewById<EditText>(R.id.edit_et_phone).text.toString()

            // All five fields must be non-empty. The button is disabled before the request so
            // repeated taps cannot queue more updates, and editUserData's callbacks enable it
            // again.
            if (email.isNotEmpty() && namef.isNotEmpty() && namel.isNotEmpty() && password.isNotEmpty() && phone.isNotEmpty()) {
                findViewById<Button>(R.id.btn_save).isEnabled = false
                editUserData(namef, namel, password, email, phone)

            } else {
                // Each empty field gets its own layout error; til_1 to til_5 map in order to first
                // name, last name, password, email and phone.
                if (namef.isEmpty()) findViewById<TextInputLayout>(R.id.til_1).error =
                    "لا ينبغي ان يكون فارغـا"
                if (namel.isEmpty()) findViewById<TextInputLayout>(R.id.til_2).error =
                    "لا ينبغي ان يكون فارغـا"
                if (password.isEmpty()) findViewById<TextInputLayout>(R.id.til_3).error =
                    "لا ينبغي ان يكون فارغـا"
                if (email.isEmpty()) findViewById<TextInputLayout>(R.id.til_4).error =
                    "لا ينبغي ان يكون فارغـا"
                if (phone.isEmpty()) findViewById<TextInputLayout>(R.id.til_5).error =
                    "لا ينبغي ان يكون فارغـا"
            }
        }
        findViewById<Button>(R.id.btn_forget).setOnClickListener {
            var intent = Intent(applicationContext, ProductsActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the task, so
            // ProductsActivity becomes the only screen and back does not return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun editUserData(
        namef: String,
        namel: String,
        password: String,
        email: String,
        phone: String,
    ) {
        findViewById<ProgressBar>(R.id.progressBar5).visibility = View.VISIBLE
        // Stays null when no picture was picked, and that null is then passed to update_user in
        // the image position.
        var body: MultipartBody.Part? = null

        if (uri != null) {
            // Resolves the content uri to a file path: the DATA column of the first row when the
            // resolver returns a cursor, otherwise the uri's own path.
            val cursor =
                contentResolver.query(uri!!, null, null, null, null)
            var path: String
            if (cursor == null) {
                path = uri!!.path.toString()
            } else {
                cursor.moveToFirst()
                val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                path = cursor.getString(index)
                cursor.close()
            }
            val file = File(path)
            // The file is sent under the form name "image" with its own file name; for example, a
            // picked file at a path ending in p.jpg is sent as p.jpg.
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            body = MultipartBody.Part.createFormData(
                "image",
                file.name,
                requestFile
            )

        }
        var sharedPreferences = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
        // The id comes from the same preferences the form uses; when no "id" key is stored, 1 is
        // used.
        var user_id = sharedPreferences.getInt("id", 1)

        var service = ApiCreater.createService(Services::class.java)
        // Each text value is wrapped as a multipart/form-data body, and the arguments follow
        // update_user's order: id, first name, last name, image, password, email, phone.
        var call = service.update_user(
            user_id,
            RequestBody.create(MediaType.parse("multipart/form-data"), namef),
            RequestBody.create(MediaType.parse("multipart/form-data"), namel),
            body,
            RequestBody.create(MediaType.parse("multipart/form-data"), password),
            RequestBody.create(MediaType.parse("multipart/form-data"), email),
            RequestBody.create(MediaType.parse("multipart/form-data"), phone),
        )
        call.enqueue(object : Callback<EditResponse> {
            override fun onFailure(call: Call<EditResponse>, t: Throwable) {
                Toast.makeText(applicationContext, "تأكد من االاتصال بالانترنت", Toast.LENGTH_LONG)
                    .show()
                Log.e("eeeeee", t.message)
                findViewById<ProgressBar>(R.id.progressBar5).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_save).isEnabled = true
            }

            override fun onResponse(
                call: Call<EditResponse>,
                response: Response<EditResponse>,
            ) {
                if (response.isSuccessful) {
                    val body = response.body()!!
                    // An error value of 0 marks success; any other value leaves the stored data
                    // unchanged and only restores the controls below.
                    if (body.error == 0) {
                        Toast.makeText(applicationContext, "تم التعديل بنجاح", Toast.LENGTH_LONG)
                            .show()
                        // The image stays empty if the response has no login entry or reading it
                        // throws, and that empty string is then stored, so setDataToUI skips
                        // loading a picture next time.
                        var image =  ""
                        try {
                            image = response.body()!!.login[0].image
                        } catch (e: Exception) {

                        }

                        // The values saved are the ones the user typed, not values returned by the
                        // server; only the image name comes from the response.
                        SaveUserDataToSP(namef, namel, password, email, phone, image)
                        startActivity(Intent(this@EditProfileActivity.applicationContext,ProductsActivity::class.java))
                    }
                } else {
                    // Non-success responses only log the message followed by the status code.
                    Log.e("aaaaaa", response.message() + response.code())
                }
                // Runs for every response, successful or not, so the progress bar hides and the
                // button can be used again.
                findViewById<ProgressBar>(R.id.progressBar5).visibility = View.INVISIBLE
                findViewById<Button>(R.id.btn_save).isEnabled = true
            }

        })
    }

    private fun SaveUserDataToSP(
        namef: String,
        namel: String,
        password: String,
        email: String,
        phone: String,
        image: String,
    ) {
        // Writes under the same keys that setDataToUI reads. apply writes asynchronously, so
        // ProductsActivity is started without waiting for the write to finish.
        var sharedPreferences = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("email", email)
        editor.putString("fName", namef)
        editor.putString("lName", namel)
        editor.putString("password", password)
        editor.putString("phone", phone)
        editor.putString("image",image)
        editor.apply()
    }

    private fun setDataToUI() {
        findViewById<ProgressBar>(R.id.progressBar5).visibility = View.VISIBLE
        var sharedPreferences = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
        val email = sharedPreferences.getString("email", "")
        val fName = sharedPreferences.getString("fName", "")
        val lName = sharedPreferences.getString("lName", "")
        val password = sharedPreferences.getString("password", "")
        val phone = sharedPreferences.getString("phone", "")
        val image = sharedPreferences.getString("image", "")
        findViewById<EditText>(R.id.edit_et_namef).setText(fName)
        findViewById<EditText>(R.id.edit_et_namel).setText(lName)
        findViewById<EditText>(R.id.edit_et_email).setText(email)
        findViewById<EditText>(R.id.edit_et_password).setText(password)
        findViewById<EditText>(R.id.edit_et_phone).setText(phone)
        try {
            // Only a non-null, non-empty stored name is loaded; for example, u.png becomes
            // baseUrl() followed by uploads/users/u.png.
            if (image != null && image.isNotEmpty()) {
                var pic = "${ApiCreater.baseUrl()}uploads/users/$image"
                Picasso.get().load(pic).into(findViewById<CircleImageView>(R.id.img_profile));
            }
        } catch (e: Exception) {

        }

        findViewById<ProgressBar>(R.id.progressBar5).visibility = View.INVISIBLE
    }
    /**
     * Set only by onActivityResult after a successful pick, and read by editUserData to decide
     * whether to attach an image. It keeps the last pick for the lifetime of the activity.
     */
    var uri: Uri? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 is the request code that gotoImage passes; a result with another code, or a
        // cancelled pick, leaves uri unchanged.
        if (requestCode == 111 && RESULT_OK == resultCode) {
            if (data != null) {
                findViewById<CircleImageView>(R.id.img_profile).setImageURI(data.data!!)
                uri = data.data!!
            }
        }

    }

    /**
     * Below API 23 the picker opens directly. From API 23 it opens only if the permission is
     * already granted; otherwise a request with code 1 is made and the picker opens later from
     * onRequestPermissionsResult. The return value says whether the picker was opened now.
     */
    fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                gotoImage()
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            gotoImage()
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked, so any grant opens the picker. On denial the request is
        // made again only while the system still offers a rationale; otherwise nothing happens.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                1
            )
        }
    }

    private fun gotoImage() {
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The pick intent is wrapped in a chooser so the user can choose which app to pick from,
        // and the result comes back through onActivityResult with code 111.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 111);
    }
}

/*
 * Logs a user in by posting the typed email and phone, plus the Firebase device token, to the
 * login endpoint on a background call. When the server answers with error 0, the first login
 * record is copied into the "user" shared preferences and ProductsActivity is opened. Any other
 * error code toasts the server's message. A transport failure toasts "Network Error", while a
 * non-2xx HTTP status is only logged.
 */
package com.renvivex.retrofit.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvivex.retrofit.R;
import com.renvivex.retrofit.model.resonses.logInResponse;
import com.renvivex.retrofit.rest.ApiCreater;
import com.renvivex.retrofit.rest.Services;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the two input fields and the button bound in onCreate; the click handler reads the fields
 * at click time, not at creation.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email , phone ;
    Button signIn ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.login_email) ;
        phone = findViewById(R.id.login_phone) ;
        signIn = findViewById(R.id.btn_login) ;
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getToken may still be null when pressed early; Retrofit leaves a null field out
                // of the form rather than sending it.
                getData(email.getText().toString(), phone.getText().toString(),
                        FirebaseInstanceId.getInstance().getToken());
            }
        });
    }

    private void getData(String email, String phone ,String deviceToken) {
        // The Retrofit instance is cached in ApiCreater and only rebuilt when the base URL
        // property has changed since the last call.
        Services service = ApiCreater.createService(Services.class) ;
        Call<logInResponse> call = service.login(email, phone ,deviceToken) ;
        call.enqueue(new Callback<logInResponse>() {
            @Override
            public void onResponse(Call<logInResponse> call, Response<logInResponse> response) {
                // isSuccessful covers 2xx statuses only; the body's error code is checked
                // separately below.
                if (response.isSuccessful()) {
                    // Request was successful, parse the response body
                    if (response.body().getError() == 0){
                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        String id ,email , fName, lName,password ,phone,image ;
                        // This requires a non-empty login list; only its first entry is read, for
                        // every field.
                        id = response.body().getLogin().get(0).getId();
                        email = response.body().getLogin().get(0).getEmail();
                        fName = response.body().getLogin().get(0).getFirstName();
                        lName= response.body().getLogin().get(0).getLastName();
                        password = response.body().getLogin().get(0).getPassword();
                        phone= response.body().getLogin().get(0).getPhone();
                        // A throw while reading the picture name leaves an empty string, so
                        // saveDataToSP still gets a value for every key.
                        try {
                            image = response.body().getLogin().get(0).getImage();
                        }catch (Exception e){
                            image =  "";
                        }
                        // The server sends the id as text; it must be a decimal integer string
                        // here, e.g. "7" is stored as the int 7. The preferences are written
                        // before ProductsActivity starts, and this activity is not finished, so
                        // Back returns to it.
                        saveDataToSP(Integer.parseInt(id)  , fName , lName , email , password , phone,image);
                        startActivity(new Intent(LoginActivity.this,ProductsActivity.class));

                    }
                    else
                    {
                        // A non-zero error code shows the server's own text, e.g. the
                        // wrong-credentials message, and nothing is stored.
                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Request failed, handle the error
                    Log.e("error", response.message());
                }
            }

            @Override
            public void onFailure(Call<logInResponse> call, Throwable t) {
                // Called for I/O failures such as a refused connection, never for HTTP error
                // statuses.
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
            }
        });



    }

    /**
     * Writes all seven keys in one editor. apply updates the in-memory preferences at once and
     * writes to disk later, so readers right after this see the new values. Other screens read
     * these same keys, e.g. "email" to decide if a user is logged in.
     */
    public void saveDataToSP(int id, String fName, String lName, String email,String pass,String phone,String image) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("id", id);
        editor.putString("email", email);
        editor.putString("fName", fName);
        editor.putString("lName", lName);
        editor.putString("password", pass);
        editor.putString("phone", phone);
        editor.putString("image", image);

        editor.apply();
    }
}

/*
 * Collects registration details, checks them locally, and sends them with the device push token as
 * multipart text parts to the registration service. While a request is in flight, the sign-up
 * button is disabled and the progress bar is shown; every exit path restores both. On each start
 * it looks in the "user" preferences for a saved email. If one exists, it jumps straight to
 * ProductsActivity and closes itself, so logged-in users skip this screen.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvivex.retrofit.R;
import com.renvivex.retrofit.model.resonses.RegistrationResponse;
import com.renvivex.retrofit.rest.ApiCreater;
import com.renvivex.retrofit.rest.Services;
import com.google.firebase.iid.FirebaseInstanceId;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {

   Button signUp ;
   TextView signIn ;
    EditText email , phone , name , password , co_password ;
    ProgressBar progressBar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        email = findViewById(R.id.sign_up_email) ;
        co_password = findViewById(R.id.sign_up_confirm_password) ;
        password = findViewById(R.id.sign_up_password) ;
        phone = findViewById(R.id.sign_up_phone) ;
        name = findViewById(R.id.sign_up_name) ;
        signIn = findViewById(R.id.btn_sign_in) ;
        signUp = findViewById(R.id.btn_sign_up) ;
        progressBar = findViewById(R.id.progressBar4) ;
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first means a second tap cannot send another request while one is
                // pending.
                signUp.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                String strname = name.getText().toString();
                String strpassword = password.getText().toString();
                String strco_password = co_password.getText().toString();
                String stremail = email.getText().toString();
                String strphone = phone.getText().toString();
                // The token may be null, for example before one has been generated. It is then
                // sent as an empty string below.
                String deviceToken = FirebaseInstanceId.getInstance().getToken();
                // The confirm field is not checked for emptiness on its own; it only has to equal
                // the password, which is already required to be non-empty.
                if (!strname.isEmpty() && !strpassword.isEmpty() && !stremail.isEmpty() && !strphone.isEmpty()){
                    if (strpassword.equals(strco_password)) {
                        Services service = ApiCreater.createService(Services.class) ;
                        // Parts are passed by position, so their order must match the parameters
                        // of Services.registration. The second part is a fixed value, not user
                        // input.
                        Call<RegistrationResponse> call = service.registration(
                                RequestBody.create(MediaType.parse("multipart/form-data"), strname)
                                ,RequestBody.create(MediaType.parse("multipart/form-data"), "qq")
                                ,RequestBody.create(MediaType.parse("multipart/form-data"), stremail)
                                ,RequestBody.create(MediaType.parse("multipart/form-data"), strphone)
                                ,RequestBody.create(MediaType.parse("multipart/form-data"), strpassword),
                                RequestBody.create(MediaType.parse("multipart/form-data"), deviceToken == null ? "" : deviceToken));
                        call.enqueue(new Callback<RegistrationResponse>() {
                            @Override
                            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                                // Restored as soon as any reply arrives, before its content is
                                // examined.
                                signUp.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                                if (response.isSuccessful()) {
                                    // Request was successful, parse the response body
                                    if (response.body().getError() == 0 ) {
                                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();

                                        startActivity(new Intent(SignupActivity.this, LoginActivity.class));

                                    }
                                    else
                                    {
                                        Toast.makeText(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Request failed, handle the error
                                    Log.e("error", response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                                signUp.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                            }
                        });
                        // Returning here skips the re-enable below, so the button stays disabled
                        // until one of the callbacks runs.
                        return;
                    }
                    else {
                        Toast.makeText(SignupActivity.this, "Password not Equals", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    // Each empty field gets its own toast, so several toasts can queue up after
                    // one tap.
                    if (strname.isEmpty()){
                        Toast.makeText(SignupActivity.this, "Name Should be not Empty", Toast.LENGTH_SHORT).show();
                    }
                    if (strpassword.isEmpty()){
                        Toast.makeText(SignupActivity.this, "password Should be not Empty", Toast.LENGTH_SHORT).show();
                    }
                    if (stremail.isEmpty()){
                        Toast.makeText(SignupActivity.this, "Email Should be not Empty", Toast.LENGTH_SHORT).show();
                    }
                    if (strphone.isEmpty()){
                        Toast.makeText(SignupActivity.this, "Phone Should be not Empty", Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached only when validation fails, since in that case no request was sent that
                // would re-enable the button later.
                signUp.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);



            }
        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             startActivity(new Intent(SignupActivity.this, LoginActivity.class));
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // An empty default means there is no saved login. Logout clears this file, which is why
        // arriving here after logout does not redirect.
        String email = sharedPreferences.getString("email","");


        if(!email.isEmpty())
        {
            startActivity(new Intent(SignupActivity.this, ProductsActivity.class));
            // finish removes this screen so Back from the product list does not return to sign-up.
            finish();
        }
    }
}

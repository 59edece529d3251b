/*
 * Login screen for drivers. It validates the email and password fields, posts them to the login
 * endpoint, and on a successful parsed response saves the session id, driver id, token and names
 * in SPTaxista. It then opens _RootServicio with the LOGED action and finishes itself. A progress
 * dialog is shown before sending and dismissed in both response callbacks. The request object is
 * built in onCreate, so clicks depend on onCreate having run.
 */
package com.renrirex.alo452.taxista.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.alo452.taxista.ActionFore;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.parsers.ResponseLogin;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class RootLogin extends FragmentActivity implements View.OnClickListener {


    public ProgressDialog PD;
    Button btnLogin;
    EditText etUser, etPass;

    MyHttpRequest MHR_LOGIN;

    Gson mGson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Cancelable, so the user can close the spinner while a request is pending; the callback
        // still runs later and calls dismiss again.
        PD = new ProgressDialog(this.getWindow().getContext(), ProgressDialog.THEME_HOLO_DARK);

        PD.setTitle("Al Taxi");
        PD.setMessage("...");
        PD.setCancelable(true);

        mGson = new Gson();

        etUser = (EditText) findViewById(R.id.etUser);
        etPass = (EditText) findViewById(R.id.etPass);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(this);


        MHR_LOGIN = new MyHttpRequest("https://taxi-backend.example/ws/ws_cond_login.php", MyHttpRequest.HttpRequestType.POST) {
            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                // Stays null when Gson throws on malformed JSON, and Gson also returns null for an
                // empty body. Both cases end in the server-data-error toast.
                ResponseLogin RL = null;

                try{
                    RL = mGson.fromJson(responsebody, ResponseLogin.class);
                }catch (JsonParseException e){
                    Log.e(e.getClass().getSimpleName(),">"+e.getMessage());
                }
                if (RL != null) {
                    if (RL.isSuccess()) {

                        SPTaxista SP = new SPTaxista(getApplicationContext());

                        // Each put returns the SPTaxista, which allows the chain. The values are
                        // saved before the next screen opens, so the application object and the
                        // dialogs can read the driver id.
                        SP.putIdSesion(RL.getIdSesion()).
                                putIdConductor(RL.getIdConductor()).
                                putToken(RL.getToken()).
                                putNombres(RL.getNombres()).
                                putApellidos(RL.getApellidos());


                        startActivity(new Intent(getApplicationContext(), _RootServicio.class).setAction(ActionFore.LOGED.toString()));
                        // Finishing removes the login screen, so Back from the service screen does
                        // not return to it.
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), RL.getMensaje(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error en los datos del servidor", Toast.LENGTH_SHORT).show();
                }

                // Reached on every parsed outcome, including a rejected login or unreadable data,
                // so the spinner never stays up after a response.
                PD.dismiss();
            }

            @Override
            public void onResponseFailed(ResponseWork responsework) {
                PD.dismiss();
                Toast.makeText(getApplicationContext(), "Error de conexion con el servidor", Toast.LENGTH_SHORT).show();
            }
        };

    }

    @Override
    public void onClick(View view) {
        // Only the validation trims surrounding spaces; the bundle below receives the untrimmed
        // field text.
        if (Patterns.EMAIL_ADDRESS.matcher(etUser.getText().toString().trim()).matches()) {
            // Any non-empty password passes, including one made only of spaces.
            if (etPass.getText().toString().length() > 0) {

                PD.setMessage("Logueando");
                PD.show();

                Bundle b = new Bundle();
                // The form keys come from the Urls constants, not literals.
                b.putString(Urls.usuario, etUser.getText().toString());
                b.putString(Urls.password, etPass.getText().toString());
                MHR_LOGIN.setParams(b);
                MHR_LOGIN.sendRequest();
            } else {
                Toast.makeText(getApplicationContext(), "Por favor escriba su contraseña.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Formato de correo electronico incorrecto.", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Driver login screen. A tap on the button checks that the user field is an email address and the
 * password is not empty, then shows a progress dialog and posts both values. The reply is parsed
 * with Gson into ResponseLogin. On a successful login the session id, driver id, token and names
 * are saved in SPTaxista, _RootServicio is started with the LOGED action, and this screen
 * finishes. Otherwise a toast shows the server's message or a generic error.
 */
package com.renrirex.taxihammer.taxista.auth;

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

import com.renrirex.taxihammer.taxista.ActionFore;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.renrirex.taxihammer.taxista.parsers.ResponseLogin;
import com.renrirex.taxihammer.taxista.util.MyHttpRequest;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class RootLogin extends FragmentActivity implements View.OnClickListener {
    public ProgressDialog PD;
    Button btnLogin;
    EditText etUser;
    EditText etPass;
    MyHttpRequest MHR_LOGIN;
    Gson mGson;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The dialog is cancelable, so the user can hide it while the request is still running;
        // every reply path dismisses it anyway.
        PD = new ProgressDialog(getWindow().getContext(), ProgressDialog.THEME_HOLO_DARK);
        PD.setTitle("Al Taxi");
        PD.setMessage("...");
        PD.setCancelable(true);
        mGson = new Gson();
        etUser = (EditText) findViewById(R.id.etUser);
        etPass = (EditText) findViewById(R.id.etPass);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(RootLogin.this);
        // The success callback parses with mGson, which is assigned a few lines above.
        MHR_LOGIN = new MyHttpRequest(Urls.login, MyHttpRequest.HttpRequestType.POST) {
            @Override
            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                ResponseLogin L = null;
                try {
                    // Malformed JSON is logged and leaves L null, so the user sees the generic
                    // server-data toast instead of the screen crashing.
                    L = mGson.fromJson(responsebody, ResponseLogin.class);
                } catch (JsonParseException JPE) {
                    Log.e(JPE.getClass().getSimpleName(), ">" + JPE.getMessage());
                }
                if (L != null) {
                    if (L.isSuccess()) {
                        // The session values are saved before the next screen is started.
                        new SPTaxista(getApplicationContext())
                                .putIdSesion(L.getIdSesion())
                                .putIdConductor(L.getIdConductor())
                                .putToken(L.getToken())
                                .putNombres(L.getNombres())
                                .putApellidos(L.getApellidos());

                        startActivity(new Intent(getApplicationContext(), _RootServicio.class)
                                .setAction(ActionFore.LOGED.toString()));
                        // Finishing removes the login screen from the back stack, so pressing Back
                        // from the next screen does not return here.
                        RootLogin.this.finish();
                    } else
                        Toast.makeText(getApplicationContext(), L.getMensaje(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Error en los datos del servidor", Toast.LENGTH_SHORT).show();
                }
                // Reached after both a successful and a rejected login and after unreadable data;
                // a connection failure dismisses the dialog in onResponseFailed.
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
        String email = etUser.getText().toString();

        if(Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            // Only the length is tested and nothing is trimmed, so a single space counts as a
            // password.
            if (etPass.getText().toString().length() > 0) {
                PD.setMessage("Logueando");
                PD.show();

                Bundle B = new Bundle();
                B.putString(Urls.usuario, etUser.getText().toString());
                B.putString(Urls.password, etPass.getText().toString());
                MHR_LOGIN.setParams(B);
                MHR_LOGIN.sendRequest();
            } else
                Toast.makeText(getApplicationContext(), "Por favor escriba su contraseña.", Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(getApplicationContext(), "Formato de correo electronico incorrecto.", Toast.LENGTH_SHORT).show();
    }
}

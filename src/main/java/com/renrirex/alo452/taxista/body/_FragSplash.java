/*
 * Splash screen that routes the app once the NodeJs service connects. ServicioConectado checks the
 * stored driver id: with one, it pushes a location update and calls onRefresh(false); without one,
 * it opens RootLogin after about a second. onRefresh starts _ServicioNodeJs with START when there
 * is no service reference or its state is ESTADO_DESACTUALIZADO. Otherwise, after about a second,
 * it asks the host _RootServicio to check the driver state. Both timers are created in
 * onViewCreated and cancelled in onPause and onDetach, so they must exist before ServicioConectado
 * runs.
 */
package com.renrirex.alo452.taxista.body;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.MyAplication;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.auth.RootLogin;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;

public class _FragSplash extends Fragment {
    View ViewRoot;
    CountDownTimer CDT;
    CountDownTimer CDT_LOGIN;

    public static _FragSplash onNewInstance(Bundle B) {
        _FragSplash F = new _FragSplash();
        F.setArguments(B);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("------>", "onCreateView Fragment");
        ViewRoot = inflater.inflate(R.layout.splash, null);
        return ViewRoot;
    }
    /**
     * Read once in onViewCreated; later changes to the stored id are not seen here.
     */
    String IDTAXISTA;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IDTAXISTA = new SPTaxista(getActivity()).getIdConductor();
        // A 1000 ms total with a 2000 ms interval, so onFinish runs about one second after
        // start().
        CDT = new CountDownTimer(1000, 2000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                Log.d("CDT ", "Frag splash");
                ((_RootServicio) getActivity()).checkEstadoConductor();
            }
        };
        // Same one-second delay before leaving for the login screen.
        CDT_LOGIN = new CountDownTimer(1000, 2000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                startActivity(new Intent(getActivity(), RootLogin.class));
                getActivity().finish();
            }
        };
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void ServicioConectado() {
        // A null or empty id means no driver is stored, so the login path is taken.
        if (IDTAXISTA != null && IDTAXISTA.length() > 0) {
            ((MyAplication) getActivity().getApplication()).updateLoc(IDTAXISTA);
            onRefresh(false);
        } else {
            CDT_LOGIN.start();
        }
    }

    public void onRefresh(boolean error) {
        // With error true only a toast is shown; nothing is retried here.
        if (error) {
            Toast.makeText(getActivity(), "No se puede inciar... reintentar?", Toast.LENGTH_SHORT).show();
        } else {
            if (((_RootServicio) getActivity()).NODJS != null) {
                if (((_RootServicio) getActivity()).NODJS.getEstado() == _ServicioNodeJs.ESTADO_DESACTUALIZADO) {
                    getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));
                } else {
                    CDT.start();
                }
            } else {
                getActivity().startService(new Intent(getActivity(), _ServicioNodeJs.class).setAction(ActionService.START.toString()));

            }
        }
    }

    @Override
    public void onPause() {
        Log.v("------>", "onPause Fragment");
        // Cancelling keeps a pending timer from opening login or checking state after the fragment
        // leaves the foreground.
        if (CDT != null) CDT.cancel();
        if (CDT != null) CDT_LOGIN.cancel();
        super.onPause();
    }


    @Override
    public void onDetach() {
        Log.v("------>", "onDetach Fragment");
        if (CDT != null) CDT.cancel();
        if (CDT != null) CDT_LOGIN.cancel();
        super.onDetach();
    }
}

/*
 * onPostCreate starts _ServicioNodeJs, onStart binds to it and onStop unbinds, so NODJS is set
 * from the first connection onward and callers check it before use. Service events arrive through
 * onEvent(Intent), are moved to the main thread and dispatched in onMyEvent according to the
 * fragment on screen. The GPS settings answer comes in onActivityResult, is stored in
 * replace_after_result and acted on in onPostResume. The emergency button opens a dialog that is
 * built once and sends ENVIAR_EMERGENCIA through the service.
 */
package com.renrirex.taxihammer.taxista.body;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrirex.taxihammer.taxista.ActionFore;
import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.MyAplication;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.auth.RootLogin;
import com.renrirex.taxihammer.taxista.parsers.SolicitudPequenia;
import com.renrirex.taxihammer.taxista.servicio.IServicio;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;

/**
 * Host activity for the driver screens: keeps one fragment in fl_container chosen from the service
 * state and turns the events pushed by _ServicioNodeJs into fragment swaps or dialogs. It also
 * does the start-up routing: no stored driver goes to login, a service not yet started is sent
 * START and its NOSE_PUDE_INICIAR answer chooses the screen.
 */
public class _RootServicio extends FragmentActivity implements IServicio {

    /**
     * Null until onCreate sets the layout; refreshBoton and toogleEmergencia guard for that.
     */
    ImageView ivEmergencia;
    /**
     * Built on the first tap and reused after that.
     */
    AlertDialog DialogEmergencia;

    /**
     * Set when the connection comes up and cleared only by onServiceDisconnected; FragTipoDePago
     * reads it directly.
     */
    _ServicioNodeJs NODJS;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            NODJS = ((_ServicioNodeJs.MyBinder) binder).getService();
            // Registering as listener lets the service push its events through onEvent.
            NODJS.setIServicio(_RootServicio.this);
            // Routing waits for the binder because it needs the service state.
            onServicioConectado();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service process is lost; unbinding in onStop does not call it, so
            // the reference stays set after onStop.
            NODJS = null;
        }
    };

    /**
     * The button image follows the busy flag stored in SPTaxista.
     */
    public void refreshBoton() {
        if (ivEmergencia != null) {
            // The flag is read on each call, so the image only changes when something calls this,
            // as CAMBIO_ESTADO does.
            if (new SPTaxista(this).getOcupado()) {
                ivEmergencia.setImageResource(R.drawable.btn_look);
            } else {
                ivEmergencia.setImageResource(R.drawable.btn_unlook);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_servicio);
        ivEmergencia = (ImageView) findViewById(R.id.ivEmergencia);
        // Shows the stored busy state before any event arrives.
        refreshBoton();
        ivEmergencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogEmergencia == null) {
                    // Both buttons share DOCL, which checks which one was pressed.
                    DialogEmergencia = new AlertDialog.Builder(getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("Enviar Alerta")
                            .setMessage("Escoja enviar alerta para notificar al panel de control de su empresa.")
                            .setNegativeButton("ENVIAR ALERTA", DOCL)
                            .setPositiveButton("CANCELAR", DOCL).create();
                }
                DialogEmergencia.show();
            }
        });
        // At first creation NODJS is still null, so a plain launch intent does nothing here and
        // routing waits for onServiceConnected.
        onIntent(getIntent());
    }

    public void toogleEmergencia(boolean mostrar) {
        // A screen restored with the activity attaches before the layout exists; the screen that
        // replaces it sets the button.
        if (ivEmergencia == null) return;
        ivEmergencia.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Matched in onActivityResult for the GPS settings dialog.
     */
    final int REQUEST_CHECK_SETTINGS = 1212;

    /**
     * A GPS-activation intent opens the system resolution dialog; any other one routes the screen
     * again once the service is bound.
     */
    private void onIntent(Intent i) {
        if (ActionFore.ACTIVAR_GPS.toString().equals(i.getAction())) {
            // Expects a Play services Status under "status"; its resolution opens the location
            // settings dialog, whose answer arrives in onActivityResult.
            Status status = i.getParcelableExtra("status");
            try {
                status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Error en dialog settins", ">" + e.getMessage());
            }
        } else if (NODJS != null) {
            // An intent arriving while bound routes again to the screen for the service state.
            checkEstadoConductor();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Started as well as bound, so the service keeps running when onStop unbinds.
        startService(new Intent(getApplicationContext(), _ServicioNodeJs.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onStop.
        bindService(new Intent(this, _ServicioNodeJs.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    // 0 = nothing pending, 1 = GPS was refused, 2 = GPS was enabled
    int replace_after_result = 0;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Handled here because onActivityResult runs before the activity is resumed; the value is
        // reset first so each answer is handled once.
        if (replace_after_result == 2) {
            replace_after_result = 0;
            if (NODJS != null) {
                // Skipped when unbound, though the toast still shows.
                NODJS.doIntent(new Intent(ActionService.ACTIVAR_GPS.toString()));
            }
            Toast.makeText(getApplicationContext(), "GPS ACTIVADO SIN PROBLEMAS", Toast.LENGTH_SHORT).show();
        } else if (replace_after_result == 1) {
            replace_after_result = 0;
            Toast.makeText(getApplicationContext(), "SEÑALIZAR EN NOTIFICACION GPS NO ACTIVADO", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbindService(mConnection);
        super.onStop();
    }

    /**
     * On the first connection this does the splash's work: login when no driver is stored, the
     * driver's position once, and START for a service that does not know the driver's state yet.
     */
    public void onServicioConectado() {
        String idConductor = new SPTaxista(this).getIdConductor();
        // Null and empty ids both count as no stored driver; finish removes this activity so back
        // does not return to it.
        if (idConductor == null || idConductor.length() == 0) {
            startActivity(new Intent(this, RootLogin.class));
            finish();
        } else if (getCurrentFragment() == null) {
            ((MyAplication) getApplication()).updateLoc(idConductor);
            // The service does not know the state yet: START makes it find out, and its
            // NOSE_PUDE_INICIAR event later calls checkEstadoConductor.
            if (NODJS.getEstado() == _ServicioNodeJs.ESTADO_DESACTUALIZADO) {
                startService(new Intent(this, _ServicioNodeJs.class).setAction(ActionService.START.toString()));
            } else {
                checkEstadoConductor();
            }
        } else {
            // A fragment already on screen, such as one restored after rotation, is still replaced
            // with a fresh one for the current state.
            checkEstadoConductor();
        }
    }

    /**
     * 1 goes to FragEsperaServicio, 2 to FragEnCamino with enservicio=true, 3 to FragEnCamino with
     * enservicio=false, anything else (or no bound service) to FragInicio.
     */
    public void checkEstadoConductor() {
        Fragment F;
        String tag;
        // Unbound counts as disconnected, which lands on FragInicio.
        int estado = NODJS != null ? NODJS.getEstado() : _ServicioNodeJs.ESTADO_DESCONECTADO;
        if (estado == _ServicioNodeJs.ESTADO_DISPONBLE) {
            F = FragEsperaServicio.onNewInstance(new Bundle());
            tag = "espero";
        } else if (estado == _ServicioNodeJs.ESTADO_EN_SERVICIO || estado == _ServicioNodeJs.ESTADO_EN_CAMINO) {
            Bundle B = new Bundle();
            // FragEnCamino gets the current request through its arguments.
            B.putSerializable("client", NODJS.SolicitudVigente);
            B.putBoolean("enservicio", estado == _ServicioNodeJs.ESTADO_EN_SERVICIO);
            F = FragEnCamino.onNewInstance(B);
            tag = "encamino";
        } else {
            F = FragInicio.onNewInstance(new Bundle());
            tag = "inicio";
        }
        // No back-stack entry is added, so back leaves the activity instead of showing the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, F, tag).commit();
    }

    /**
     * Only Intent events are acted on; string and bundle events are ignored.
     */
    @Override
    public void onEvent(String e) {
    }

    @Override
    public void onEvent(Bundle b) {
    }

    // Hands the event over to the UI thread, where fragment transactions and dialogs must happen.
    @Override
    public void onEvent(final Intent intent) {
        // doInBackground only passes the intent through; onPostExecute runs on the main thread,
        // and AsyncTask runs tasks one at a time by default, so events keep their order.
        new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... intents) {
                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                onMyEvent(intent);
            }
        }.execute(intent);
    }

    /**
     * Each event acts only when the fragment on screen is the one it applies to.
     */
    private void onMyEvent(Intent intent) {
        Log.v("ON_EVENT", ">" + intent.getAction());
        Fragment F = getCurrentFragment();
        // valueOf throws IllegalArgumentException for an action outside ActionFore and
        // NullPointerException for a null one.
        switch (ActionFore.valueOf(intent.getAction())) {
            case ACTIVAR_GPS:
                onIntent(intent);
                break;
            case NOSE_PUDE_INICIAR:
                // Defaults to true, so an event without the extra counts as a failure.
                if (intent.getBooleanExtra("nosepuede", true)) {
                    Toast.makeText(this, "No se puede inciar... reintentar?", Toast.LENGTH_SHORT).show();
                } else {
                    checkEstadoConductor();
                }
                break;
            case STARTED:
                // Only FragInicio moves on, so a late STARTED cannot undo a trip screen.
                if (F instanceof FragInicio) {
                    showEspera();
                }
                break;
            case SOLICITUD_ENTRANTE:
                // A request that reaches any other screen is dropped.
                if (F instanceof FragEsperaServicio) {
                    ((FragEsperaServicio) F).showDialogSolicitud((SolicitudPequenia) intent.getSerializableExtra("scli"));
                }
                break;
            case ESCOGIDO:
                if (F instanceof FragEsperaServicio) {
                    Bundle B = new Bundle();
                    // The full request replaces the waiting screen under tag "iniciarservicio",
                    // not the "encamino" tag that checkEstadoConductor uses.
                    B.putSerializable("client", intent.getSerializableExtra("solicitud"));
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "iniciarservicio").commit();
                }
                break;
            case SOLICITUD_CANCELADA:
                // A cancellation on the waiting screen or on FragInicio changes nothing.
                if (F instanceof FragSolicitudServicio || F instanceof FragEnCamino) {
                    showEspera();
                }
                break;
            case SERVICIO_RECOGER:
                if (F instanceof FragSolicitudServicio) {
                    ((FragSolicitudServicio) F).onResponse(intent.getStringExtra("encamino"));
                }
                break;
            case SERVICIO_INICIADO:
            case SERVICIO_FINALIZADO:
                // Start and finish both pass their "respuesta" extra to the same fragment method.
                if (F instanceof FragEnCamino) {
                    ((FragEnCamino) F).onChangeState(intent.getStringExtra("respuesta"));
                }
                break;
            case SALIR_DE_ESPERA:
                if (F instanceof FragEsperaServicio) {
                    // Every back-stack entry is popped before the replace, so back cannot return
                    // to an earlier screen.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio").commit();
                }
                break;
            case CAMBIO_ESTADO:
                // Only the button image changes; the screen stays.
                refreshBoton();
                break;
            default:
                break;
        }
    }

    /**
     * Used by STARTED and SOLICITUD_CANCELADA: clears the back stack and shows the waiting screen
     * under "espero", the tag checkEstadoConductor also uses.
     */
    private void showEspera() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero").commit();
    }

    /**
     * The negative button reads "ENVIAR ALERTA" and sends the emergency; the positive one cancels.
     */
    DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling, or sending while unbound, only dismisses the dialog.
            if (which == AlertDialog.BUTTON_NEGATIVE && NODJS != null) {
                NODJS.doIntent(new Intent(ActionService.ENVIAR_EMERGENCIA.toString()));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers to other request codes are ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the flag is set; onPostResume shows the toast and tells the service.
                replace_after_result = 2;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Es necesario activar el GPS. Toque la notificacion.", Toast.LENGTH_SHORT).show();
                // A refusal shows this toast now and a second one on resume.
                replace_after_result = 1;
            }
        }
    }

    private Fragment getCurrentFragment() {
        // The screen is whatever fragment sits in fl_container, including one restored with the
        // activity; it is null before the first replace.
        return getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}

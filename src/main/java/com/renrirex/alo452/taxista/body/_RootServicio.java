/*
 * Hosts the taxi driver's screens in one container and switches them to follow the background
 * service's state and the events it reports. The activity starts the service after creation, binds
 * to it in onStart and unbinds in onStop. Once bound, it registers itself as the service's
 * listener: the service calls onEvent, and the activity sends commands back through doIntent. Each
 * incoming event is routed by its action name in onMyEvent, and most actions only take effect when
 * a particular fragment type is on screen. The activity also handles the GPS settings dialog and
 * its result, and an emergency button whose icon follows the stored busy flag.
 */
package com.renrirex.alo452.taxista.body;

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

import com.renrirex.alo452.taxista.ActionFore;
import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.parsers.Mensaje;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;
import com.renrirex.alo452.taxista.servicio.IServicio;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Tools;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;

import io.fabric.sdk.android.Fabric;

/**
 * Implements IServicio so the bound service can deliver events here. NODJS is set when the binding
 * connects and is cleared only in onServiceDisconnected, so each use of it below checks for null
 * first.
 */
public class _RootServicio extends FragmentActivity implements IServicio  {




    /**
     * Both dialogs are created lazily the first time they are needed and then kept for the life of
     * the activity.
     */
    DialogMensajeRecibido  DMR;
    DialogRespuestas DiaRes;

    ImageView ivEmergencia;

    AlertDialog.Builder bDialog;
    /**
     * Built on the first click of the emergency button and reused on every later click.
     */
    AlertDialog DialogEmergencia;


    _ServicioNodeJs NODJS;
    /**
     * The cast to _ServicioNodeJs.MyBinder holds only for the local binder returned by that
     * service when it runs in this process.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            _ServicioNodeJs.MyBinder b = (_ServicioNodeJs.MyBinder) binder;
            NODJS = b.getService();
            // The activity registers as listener before onServicioConectado runs, so events the
            // service sends from then on reach this activity.
            NODJS.setIServicio(_RootServicio.this);
            onServicioConectado();
        }
    
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only this callback clears NODJS. Unbinding in onStop does not call it.
            NODJS = null;
        }
    };


    /**
     * Reads the busy flag from SPTaxista on each call. When the flag is true the button shows
     * btn_look, and when it is false it shows btn_unlook. Calls made before the view is found do
     * nothing.
     */
    public void refreshBoton(){
        if(ivEmergencia != null){
            if(new SPTaxista(this).getOcupado()){
                ivEmergencia.setImageResource(R.drawable.btn_look);
            }else{
                ivEmergencia.setImageResource(R.drawable.btn_unlook);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Crashlytics.setString calls further down depend on this kit being set up here,
        // before any screen is loaded.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.root_servicio);
        ivEmergencia = (ImageView) findViewById(R.id.ivEmergencia);
        refreshBoton();
        ivEmergencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DialogEmergencia == null){
                    // "ENVIAR ALERTA" sits on the negative button and "CANCELAR" on the positive
                    // one. DOCL tells them apart by the which value, so swapping the labels means
                    // swapping its cases too.
                    DialogEmergencia = new AlertDialog.Builder(getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage("")
                            .setTitle("Enviar Alerta")
                            .setMessage("Escoja enviar alerta para notificar al panel de control de su empresa.")
                            .setNegativeButton("ENVIAR ALERTA", DOCL)
                            .setPositiveButton("CANCELAR", DOCL).create();
                }
                DialogEmergencia.show();
            }
        });
        // A normal launch carries no ACTIVAR_GPS action, so this call loads the splash screen.
        onIntent(getIntent());
    }



    /**
     * GONE also removes the button from the layout, not just from view. A screen restored with the
     * activity attaches before the layout exists, and the screen that replaces it sets the button.
     */
    public void toogleEmergencia(boolean mostrar){
        if(ivEmergencia == null) return;
        if(mostrar){
            ivEmergencia.setVisibility(View.VISIBLE);
        }else {
            ivEmergencia.setVisibility(View.GONE);
        }
    }


    /**
     * This code ties the startResolutionForResult calls to the matching case in onActivityResult.
     * It only has to be unique among the request codes this activity uses.
     */
    final  int REQUEST_CHECK_SETTINGS = 1212; //gps ok

    private void onIntent(Intent i) {
        // The empty default keeps equals from running on null. An intent without an action falls
        // through to the splash branch.
        String from = "";
        if (i.getAction() != null) {
            from = i.getAction();
            Log.v("Intent ACTION ", ">" + i.getAction());
        }

        if(from.equals(ActionFore.ACTIVAR_GPS.toString())){
            // The Status comes from Play services. Its resolution opens the system dialog for
            // turning on location, and the user's answer returns through onActivityResult with
            // REQUEST_CHECK_SETTINGS.
            Status status = i.getParcelableExtra("status");
            try{
                status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
            }catch (IntentSender.SendIntentException e) {
                Log.e("Error en dialog settins",">"+e.getMessage());
            }
        }else{
            Log.v("LOAD FRAG SPLASH ",">" + i.getAction());
            // Any intent other than ACTIVAR_GPS, including one delivered through onNewIntent,
            // replaces whatever screen is showing with the splash screen.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, _FragSplash.onNewInstance(new Bundle()), "splash")
                    .commit();

        }
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting the service as well as binding to it lets the service keep running after onStop
        // unbinds.
        startService(new Intent(getApplicationContext(), _ServicioNodeJs.class ));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same routing as the launch
        // intent.
        onIntent(intent);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on only while the activity is started. onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each bind here is paired with the unbind in onStop. BIND_AUTO_CREATE creates the service
        // if it is not already running.
        bindService( new Intent( this , _ServicioNodeJs.class), mConnection,  Context.BIND_AUTO_CREATE);

        // Logs the app's signing certificate fingerprint on every start.
        Log.v("finger key",">"+Tools.getCertificateSHA1Fingerprint(this));
    }


    // 0 = nothing pending, 1 = GPS was refused, 2 = GPS was enabled
    int replace_after_result = 0;
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onActivityResult sets the flag before the activity resumes, so it is handled on the
        // resume that follows the GPS dialog. For example, the user accepts, RESULT_OK sets the
        // flag to 2, and this block resets it to 0, sends ACTIVAR_GPS to the service if one is
        // bound, and shows a toast. Resetting the flag first makes this a one-shot action.
        if(replace_after_result ==  2){
            replace_after_result = 0;
            if(NODJS !=  null){
                Intent i = new Intent();
                i.setAction(ActionService.ACTIVAR_GPS.toString());
                NODJS.doIntent(i);
            }
            Toast.makeText(getApplicationContext(),"GPS ACTIVADO SIN PROBLEMAS",Toast.LENGTH_SHORT).show();
        }else if(replace_after_result ==  1){
            replace_after_result = 0;
            Toast.makeText(getApplicationContext(),"SEÑALIZAR EN NOTIFICACION GPS NO ACTIVADO",Toast.LENGTH_SHORT).show();
        }else if(replace_after_result ==  0){
        }
    }

    @Override
    protected void onStop() {
        // The screen-on flag and the binding are released here, in the reverse of the order
        // onStart set them up.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unbindService(mConnection);
        super.onStop();

    }

    /**
     * Runs each time the binding connects. If the splash screen is showing, it is only told that
     * the service is ready. Otherwise the screen is rebuilt from the service's state.
     */
    public void onServicioConectado(){
        Fragment FragmentTemp = getCurrentFragment();
        if(FragmentTemp != null && FragmentTemp instanceof _FragSplash) {
            _FragSplash F = (_FragSplash) FragmentTemp;
            F.ServicioConectado();
        }else{
            checkEstadoConductor();
        }
    }

    /**
     * Maps the service's state to a screen, and falls back to FragInicio for an unknown state or
     * when no service is bound.
     */
    public  void checkEstadoConductor(){
        if(NODJS !=  null){
            Log.i("checkEstadoConductor","---------------------------->"+ NODJS.getEstado());
            switch (NODJS.getEstado()){
                case _ServicioNodeJs.ESTADO_DESCONECTADO:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio")
                            .commit();
                    break;
                case _ServicioNodeJs.ESTADO_DISPONBLE:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero")
                            .commit();
                    break;
                case _ServicioNodeJs.ESTADO_EN_SERVICIO:
                    Crashlytics.setString("MotivoEx", "_RootServicio ESTADO_EN_SERVICIO");
                    Bundle B3 = new Bundle();
                    // Both the on-the-way state and the in-service state use FragEnCamino with the
                    // current request. They differ only in the "enservicio" flag and the fragment
                    // tag.
                    B3.putSerializable("client", NODJS.SolicitudVigente);
                    B3.putBoolean("enservicio", true);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEnCamino.onNewInstance(B3), "servicioiniciado")
                            .commit();
                    break;
                case _ServicioNodeJs.ESTADO_EN_CAMINO:
                    Crashlytics.setString("MotivoEx", "_RootServicio ESTADO_EN_CAMINO");
                    Bundle B = new Bundle();
                    B.putSerializable("client", NODJS.SolicitudVigente);
                    B.putBoolean("enservicio", false);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "encamino")
                            .commit();
                    break;
                // An unrecognized state is treated the same as disconnected.
                default:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio")
                            .commit();
                    break;
            }
        }else{
            // Reached when no service is bound yet.
            Log.v("chekestadoconductor",">NULL");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio")
                    .commit();
        }
    }



    /**
     * String events from the service are ignored.
     */
    @Override
    public void onEvent(String e) {
    }

    /**
     * Bundle events are ignored too. Only Intent events are acted on.
     */
    @Override
    public void onEvent(Bundle b) {
    }

    // Hands the event over to the UI thread before dispatching it
    @Override
    public void onEvent( final Intent intent ) {
        // doInBackground returns the intent unchanged. The task is used only so that
        // onPostExecute, and with it onMyEvent, runs on the main thread.
        new AsyncTask<Intent,Integer,Intent>(){
            @Override
            protected Intent doInBackground(Intent... intents) {
                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                onMyEvent(intent);
            }
        }.execute( intent );
    }



    private void onMyEvent(Intent intent) {
        Log.v("ON_EVENT",">" + intent.getAction());
        Fragment FragmentTemp = null;
        // The action must be exactly the name of an ActionFore constant. Any other string makes
        // valueOf throw, and a null action fails as well.
        switch (ActionFore.valueOf(intent.getAction())){
            case ACTIVAR_GPS:
                Status status = intent.getParcelableExtra("status");
                try{
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                }catch (IntentSender.SendIntentException e) {
                    Log.e("Dialog gps",">"+e.getMessage());
                }
                break;

            // Like most cases below, this checks the current fragment type first. An event that
            // arrives while a different screen is showing is dropped.
            case NOSE_PUDE_INICIAR:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof _FragSplash) {
                    _FragSplash F = (_FragSplash) FragmentTemp;
                    // If the extra is missing, the splash screen receives true.
                    F.onRefresh(intent.getBooleanExtra("nosepuede", true));
                }
                break;
            case STARTED:
                 FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragInicio) {
                    // With a null name it clears the whole back stack before the replace, so Back
                    // cannot return to the old screen.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero")
                            .commit();
                }
                break;
            // An incoming request is offered only while the waiting screen is shown.
            case SOLICITUD_ENTRANTE:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    FragEsperaServicio F = (FragEsperaServicio) FragmentTemp;
                    F.showDialogSolicitud((SolicitudPequenia) intent.getSerializableExtra("scli"));
                }
                break;
            // This path moves to FragEnCamino with the request from the "solicitud" extra. Unlike
            // the cancel and start paths, it does not clear the back stack first.
            case ESCOGIDO:
                Crashlytics.setString("MotivoEx", "_RootServicio ESCOGIDO");
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    Bundle B = new Bundle();
                    B.putSerializable("client",intent.getSerializableExtra("solicitud"));
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "iniciarservicio")
                            .commit();
                }
                break;
            // A cancellation returns to the waiting screen both from the request screen and from
            // the on-the-way screen. Both branches clear the back stack first.
            case SOLICITUD_CANCELADA:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragSolicitudServicio ) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero")
                            .commit();
                }else if(FragmentTemp != null && FragmentTemp instanceof FragEnCamino){
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero")
                            .commit();
                }
                break;

            // The "encamino" string extra is passed on only to the request screen.
            case SERVICIO_RECOGER:
                FragmentTemp = getCurrentFragment();

                if(FragmentTemp != null && FragmentTemp instanceof FragSolicitudServicio ){
                    FragSolicitudServicio F = (FragSolicitudServicio) FragmentTemp;
                    F.onResponse(intent.getStringExtra("encamino"));
                }
                break;

            // Starting and finishing a ride both forward the "respuesta" extra to the same
            // FragEnCamino method.
            case SERVICIO_INICIADO:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragEnCamino ){
                    FragEnCamino F = (FragEnCamino) FragmentTemp;
                    F.onChangeState(intent.getStringExtra("respuesta"));
                }
                break;

            case SERVICIO_FINALIZADO:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragEnCamino) {
                    FragEnCamino F = (FragEnCamino) FragmentTemp;
                    F.onChangeState(intent.getStringExtra("respuesta"));
                }
                break;

            // Leaving the wait returns to the start screen, but only if the waiting screen is the
            // one showing.
            case SALIR_DE_ESPERA:
                FragmentTemp = getCurrentFragment();
                if(FragmentTemp != null && FragmentTemp instanceof FragEsperaServicio) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, FragInicio.onNewInstance(new Bundle()), "inicio")
                            .commit();
                }
                break;

            // The service reports a busy-state change, so the emergency icon is reread from
            // storage.
            case CAMBIO_ESTADO:
                refreshBoton();
                break;
            case MENSAJE:
                // A service notice arrives as a plain String and is not a Mensaje, so it opens nothing.
                Mensaje M = intent.getSerializableExtra("mensaje") instanceof Mensaje ? (Mensaje) intent.getSerializableExtra("mensaje") : null;

                if(M != null && M.type.equals("1")){
                    // The dialog is created once and reused. Its target fragment is fixed to
                    // whichever fragment was in the container the first time, and setMensaje
                    // replaces the text shown on each later message, also while it is shown.
                    if(DMR ==  null){
                        DMR = DialogMensajeRecibido.onNewInstance(new Bundle());
                        DMR.setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.fl_container) , 2020);
                    }
                    DMR.setMensaje(M);
                    if(!DMR.isAdded()) DMR.show( getSupportFragmentManager(),"mensaje");
                }

                break;

            default:
                break;
        }
    }


    /**
     * The options dialog is created once, with request code 3030, and its target fragment stays
     * whichever fragment was in the container on the first call. Later calls show the same
     * instance again.
     */
    public void showOpciones() {
        if(DiaRes ==  null){
            DiaRes = new DialogRespuestas();
            DiaRes.setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.fl_container) , 3030);
        }
        DiaRes.show( getSupportFragmentManager(),"respuestas");
    }

    /**
     * Does nothing until a type "1" message has created DMR.
     */
    public void setTextoDialog(String res){
        if(DMR !=  null){
            DMR.setTexto(res);
        }
    }









    /**
     * Shared by both buttons of the emergency dialog. The negative button sends ENVIAR_EMERGENCIA
     * to the service only while one is bound, and otherwise the press has no effect. The positive
     * button only lets the dialog close.
     */
    DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case AlertDialog.BUTTON_NEGATIVE:

                    if(NODJS !=null){
                        Intent I = new Intent();

                        I.setAction(ActionService.ENVIAR_EMERGENCIA.toString());

                        NODJS.doIntent(I);


                    }

                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    break;
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, whatever its request code, shows its codes in a toast.
        Toast.makeText(getApplicationContext(),"ReqC : " + requestCode + " , ResC : " + resultCode,Toast.LENGTH_SHORT).show();
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS: //gps ok
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        replace_after_result = 2;
                        break;
                    // Any result code other than OK or canceled leaves replace_after_result
                    // unchanged, so onPostResume does nothing.
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getApplicationContext(),"Es necesario activar el GPS. Toque la notificacion.",Toast.LENGTH_SHORT).show();
                        replace_after_result = 1;
                }
                break;
        }
        }



    /**
     * Returns whatever fragment is in fl_container. That is null before the first replace is
     * carried out, and because commit is asynchronous, it can still be the old fragment right
     * after a replace.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }



}

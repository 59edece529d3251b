/*
 * Displays an accepted trip read from the "client" argument. From it the driver can call or text
 * the client, open navigation to the pickup or the destination, and send start, arrival-notice and
 * finish actions to the _ServicioNodeJs service held by the activity. The enservicio flag sets the
 * stage: false shows the start and notify buttons and navigates to the pickup, while true hides
 * them, shows finish and navigates to the destination. It becomes true from the "enservicio"
 * argument when the view is built, or from onChangeState("INICIADO"). onChangeState("FINALIZADO")
 * replaces this fragment with the payment-type screen or the waiting screen, and service actions
 * are skipped when the activity holds no service reference.
 */
package com.renrirex.alo452.taxista.body;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.MyAplication;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Tools;

public class FragEnCamino extends Fragment implements View.OnClickListener {
    View ViewRoot;
    TextView tvOrigen;
    TextView tvDestino;
    TextView tvTarifa;
    TextView tvNombre;
    TextView tvOrigenRef;
    TextView tvDestinoRef;
    TextView tvEmpresa;
    LinearLayout llEmpresa;

    Button btnInciar;
    Button btnFinalizar;
    Button btnNotificar;
    Button btnWaze;

    /**
     * Set from the arguments in onViewCreated and read by every click.
     */
    Solicitud SOL;
    /**
     * True once the trip has started; it picks the navigation target and which buttons are shown.
     */
    boolean enservicio;

    public static FragEnCamino onNewInstance(Bundle b){

        FragEnCamino F=new FragEnCamino();
        F.setArguments(b);
        return F;

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewRoot=inflater.inflate(R.layout.frag_encamino,null);
        tvNombre=(TextView)ViewRoot.findViewById(R.id.tvNombre);
        tvOrigen=(TextView)ViewRoot.findViewById(R.id.tvOrigen);
        tvOrigenRef=(TextView)ViewRoot.findViewById(R.id.tvOrigenRef);
        tvDestino=(TextView)ViewRoot.findViewById(R.id.tvDestino);
        tvDestinoRef=(TextView)ViewRoot.findViewById(R.id.tvDestinoRef);
        tvTarifa=(TextView)ViewRoot.findViewById(R.id.tvTarifa);
        tvEmpresa=(TextView)ViewRoot.findViewById(R.id.tvEmpresa);
        llEmpresa=(LinearLayout) ViewRoot.findViewById(R.id.llEmpresa);

        ViewRoot.findViewById(R.id.btnWaze).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnSms).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnLlamar).setOnClickListener(this);

        btnInciar=(Button) ViewRoot.findViewById(R.id.btnInciar);
        btnFinalizar=(Button) ViewRoot.findViewById(R.id.btnFinalizar);
        btnNotificar=(Button) ViewRoot.findViewById(R.id.btnNotificar);
        btnWaze=(Button) ViewRoot.findViewById(R.id.btnWaze);

        btnWaze.setOnClickListener(this);
        btnNotificar.setOnClickListener(this);
        btnInciar.setOnClickListener(this);
        btnFinalizar.setOnClickListener(this);

        ViewRoot.findViewById(R.id.btnLlamar).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnSms).setOnClickListener(this);


        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SOL=(Solicitud) getArguments().getSerializable("client");
            // The company row keeps the layout's own visibility unless the request names a
            // non-empty company.
            if (SOL.nameEmpresa!=null&&SOL.nameEmpresa.length()>0){
                llEmpresa.setVisibility(View.VISIBLE);
                tvEmpresa.setText(SOL.nameEmpresa);
            }
        // First and last names are joined with a single space.
        tvNombre.setText(SOL.getClienteNombres()+" "+SOL.getClienteApellidos());
        tvOrigen.setText(SOL.getOrigen());
        tvOrigenRef.setText(SOL.getRefOrigen());
        tvDestino.setText(SOL.getDestino());
        tvDestinoRef.setText(SOL.getRefDestino());
        tvTarifa.setText(SOL.getCosto());

        // Restores the started state when the fragment is built after the trip began, matching
        // what onChangeState does for "INICIADO".
        if (getArguments().getBoolean("enservicio")){
            btnInciar.setVisibility(View.GONE);
            btnNotificar.setVisibility(View.GONE);
            btnFinalizar.setVisibility(View.VISIBLE);
            enservicio=true;
            btnWaze.setText("Waze (Destino)");

        }else {
            btnWaze.setText("Waze (Recoger)");
        }
    }
    /**
     * Any other state string is ignored, and a null one throws on equals.
     */
    public void onChangeState(String estado){
        if (estado.equals("INICIADO")){
            enservicio=true;
            btnInciar.setVisibility(View.GONE);
            btnNotificar.setVisibility(View.GONE);
            btnWaze.setText("Waze (Destino)");
            btnFinalizar.setVisibility(View.VISIBLE);
        } else if (estado.equals("FINALIZADO")){
            // The service's current request decides the next screen.
            if(Tools.getActivity(getActivity()).NODJS!=null){

                // A request with a non-empty company goes to FragTipoDePago to choose the payment;
                // without one, the payment is registered right away with "0", "0" and two empty
                // strings, and the driver returns to the waiting screen.
                if(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.empresa!=null&&!Tools.getActivity(getActivity()).NODJS.SolicitudVigente.empresa.equals(""))
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragTipoDePago.onNewInstance(new Bundle()),"topopago").commit();
                else {
                    ((MyAplication) getActivity().getApplication()).registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(),"0","0","","");
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()),"espera").commit();
                }

            }else{
                // Without the service there is no current request to register the payment for
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()),"espera").commit();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Read before the switch for every button, so SOL must already be set by onViewCreated.
        String celular=SOL.getClienteCelular();
        switch (view.getId()){
            case R.id.btnLlamar:

                // matches() requires the whole string to fit the platform phone pattern, so a null
                // or malformed number shows a toast instead of starting a call.
                if (celular!=null&& Patterns.PHONE.matcher(celular).matches()){
                    String uri = "tel:" + celular ;
                    // ACTION_CALL dials without showing the dialer, which needs the call-phone
                    // permission.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }else
                    Toast.makeText(getActivity(),"Numero de celular no valido",Toast.LENGTH_SHORT).show();

                break;
            case R.id.btnSms:
                if (celular!=null&&Patterns.PHONE.matcher(celular).matches()){
                    // Opens the messaging app with the number and a prefilled text, passed through
                    // the address and sms_body extras.
                    Intent i=new Intent(Intent.ACTION_VIEW);
                    i.putExtra("address", celular);
                    i.putExtra("sms_body","llegare tarde");
                    i.setType("vnd.android-dir/mms-sms");
                    startActivity(i);
                }else
                    Toast.makeText(getActivity(),"Numero de celular no valido",Toast.LENGTH_SHORT).show();

                break;
            case R.id.btnInciar:
                // The same kind of intent carries tipo "1" for start and "2" for finish, each with
                // the driver id from SPTaxista; this click does not change the buttons itself,
                // since the started layout appears through onChangeState.
                Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.INICIAR_SERVICIO.toString());
                I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                I.putExtra("tipo","1");
                if(Tools.getActivity(getActivity()).NODJS!=null) Tools.getActivity(getActivity()).NODJS.doIntent(I);
                break;
            case R.id.btnWaze:
                // Each coordinate is checked by parsing it as a double: a null value makes
                // parseDouble throw NullPointerException and a non-number throws
                // NumberFormatException, and both leave b false.
                boolean b=false;
                if (enservicio)try{
                    Double.parseDouble(SOL.Destlatitud);
                    Double.parseDouble(SOL.Destlongitud);
                    b=true;
                } catch (NumberFormatException | NullPointerException n){}
                else try{
                    Double.parseDouble(SOL.getLatOrigen());
                    Double.parseDouble(SOL.getLonOrigen());
                    b=true;
                } catch (NumberFormatException | NullPointerException n){}

                // For example, destination values "-12.05" and "-77.04" build "geo:-12.05,-77.04",
                // which ACTION_VIEW hands to an app that opens geo URIs.
                if (b){
                    String uri;
                    if (enservicio)
                        uri = "geo:"+SOL.Destlatitud+","+SOL.Destlongitud;
                    else
                        uri = "geo:"+SOL.getLatOrigen()+","+SOL.getLonOrigen();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }else Toast.makeText(getActivity(),"Coordenadas no validas",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnFinalizar:
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
                I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                I.putExtra("tipo","2");
                if(Tools.getActivity(getActivity()).NODJS!=null) Tools.getActivity(getActivity()).NODJS.doIntent(I);
                break;
            case  R.id.btnNotificar:
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.NOTIFICAR_LLEGADA.toString());
                // Only the client id goes with the arrival notice, and the toast shows only when
                // the service reference exists.
                I.putExtra("idCliente",SOL.getIdCliente());
                if(Tools.getActivity(getActivity()).NODJS!=null){
                    Tools.getActivity(getActivity()).NODJS.doIntent(I);
                    Toast.makeText(getActivity(),"Se ha notificado al cliente que el taxi esta esperando",Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }
}

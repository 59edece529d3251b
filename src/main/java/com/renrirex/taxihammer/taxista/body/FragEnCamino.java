/*
 * Shows the accepted ride while the driver goes to pick up the client and during the trip, and
 * sends each trip step to the bound socket service. The request arrives serialized under "client"
 * in the arguments, with an "enservicio" flag that picks the phase. Before pickup the start and
 * notify buttons show and the map button targets the origin; in service only finish shows and the
 * map targets the destination. onChangeState takes "INICIADO" or "FINALIZADO" to move to the trip
 * phase or to leave for the payment or waiting screen. Button clicks build intents for
 * _ServicioNodeJs and hand them to the activity's NODJS, skipping the send when it is null.
 */
package com.renrirex.taxihammer.taxista.body;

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

import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.MyAplication;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Tools;

public class FragEnCamino extends Fragment implements View.OnClickListener {


    View ViewRoot;
    LinearLayout llEmpresa;
    TextView tvOrigenRef,tvDestinoRef,tvNombre,tvOrigen,tvDestino,tvTarifa,tvEmpresa;
    Button btnInciar,btnNotificar,btnFinalizar,btnWaze;
    /**
     * Request read from the "client" argument in onViewCreated; every click reads the client phone
     * from it first.
     */
    Solicitud SOL;
    /**
     * True once the trip has started, set from the argument or by onChangeState("INICIADO"); it
     * picks which coordinates the map button opens.
     */
    boolean enservicio;
    /**
     * The arguments must carry a Solicitud under "client" and may carry "enservicio"; getBoolean
     * gives false when that key is absent.
     */
    public static FragEnCamino onNewInstance(Bundle args){
        FragEnCamino F=new FragEnCamino();
        F.setArguments(args);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        ViewRoot=inflater.inflate(R.layout.frag_encamino, null);
        tvNombre=(TextView)ViewRoot.findViewById(R.id.tvNombre);
        tvOrigen=(TextView)ViewRoot.findViewById(R.id.tvOrigen);
        tvOrigenRef=(TextView)ViewRoot.findViewById(R.id.tvOrigenRef);
        tvDestino=(TextView)ViewRoot.findViewById(R.id.tvDestino);
        tvDestinoRef=(TextView)ViewRoot.findViewById(R.id.tvDestinoRef);
        tvTarifa=(TextView)ViewRoot.findViewById(R.id.tvTarifa);
        tvEmpresa=(TextView)ViewRoot.findViewById(R.id.tvEmpresa);
        llEmpresa=(LinearLayout)ViewRoot.findViewById(R.id.llEmpresa);
        ViewRoot.findViewById(R.id.btnWaze).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnSms).setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnLlamar).setOnClickListener(this);
        btnInciar=(Button)ViewRoot.findViewById(R.id.btnInciar);
        btnFinalizar=(Button)ViewRoot.findViewById(R.id.btnFinalizar);
        btnNotificar=(Button)ViewRoot.findViewById(R.id.btnNotificar);
        btnWaze=(Button)ViewRoot.findViewById(R.id.btnWaze);btnWaze.setOnClickListener(this);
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
        SOL= (Solicitud) getArguments().getSerializable("client");

        // The company row is made visible only for a non-null, non-empty company name; otherwise
        // it keeps its layout visibility.
        if (SOL.nameEmpresa!=null&&SOL.nameEmpresa.length()>0) {
            llEmpresa.setVisibility(View.VISIBLE);
            tvEmpresa.setText(SOL.nameEmpresa);
        }

        // Plain concatenation, so names "Ana" and "Ruiz" give "Ana Ruiz", and a null part prints
        // as "null".
        tvNombre.setText(SOL.getClienteNombres()+" "+SOL.getClienteApellidos());
        tvOrigen.setText(SOL.getOrigen());
        tvOrigenRef.setText(SOL.getRefOrigen());
        tvDestino.setText(SOL.getDestino());
        tvDestinoRef.setText(SOL.getRefDestino());
        tvTarifa.setText(SOL.getCosto());
        // This local only chooses the branch; the field is set inside it, so without the flag the
        // field stays false.
        boolean enservicio=getArguments().getBoolean("enservicio");
        if(enservicio){
            btnInciar.setVisibility(View.GONE);btnNotificar.setVisibility(View.GONE);
            btnFinalizar.setVisibility(View.VISIBLE);
            this.enservicio=true;
            btnWaze.setText("Waze (Destino)");
        }else{
            btnWaze.setText("Waze (Recoger)");
        }

    }

    public void onChangeState(String estado){
        // Any other state string is ignored; "INICIADO" applies the same button layout as the
        // in-service branch of onViewCreated.
        if(estado.equals("INICIADO")){
            enservicio=true;
            btnInciar.setVisibility(View.GONE);
            btnNotificar.setVisibility(View.GONE);
            btnWaze.setText("Waze (Destino)");
            btnFinalizar.setVisibility(View.VISIBLE);
        }else if(estado.equals("FINALIZADO")){


            // With the service bound, the finished request is read from its SolicitudVigente
            // instead of SOL.
            if (Tools.getActivity(getActivity()).NODJS!=null) {
                //si tiene empresa
                if(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.empresa!=null && !Tools.getActivity(getActivity()).NODJS.SolicitudVigente.empresa.equals("")) {
                    // Trips with a company go to the payment type choice, replacing this screen in
                    // fl_container.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragTipoDePago.onNewInstance(new Bundle()), "topopago").commit();
                }else {
                    ((MyAplication)getActivity().getApplication()).registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio() ,
                            "0", "0", "", "");
                    // Trips without a company register payment through the application with "0",
                    // "0", "" and "" and go straight to waiting.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()),"espera").commit();
                }
            }else{
                // Without the bound service the request shown on this screen gives the service id.
                ((MyAplication)getActivity().getApplication()).registrarTipoPago(SOL.getIdServicio() ,
                        "0", "0", "", "");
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
        // Read for every button, though only the call and SMS cases use it.
        final String celular=SOL.getClienteCelular();
        switch (view.getId()) {
            case R.id.btnLlamar:
                // A number that is null or fails Patterns.PHONE shows a toast and returns before
                // any intent is built.
                if(celular==null || !Patterns.PHONE.matcher(celular).matches()){Toast.makeText(getActivity(),"Numero de celular no valido",Toast.LENGTH_SHORT).show();return;}
                String uri = "tel:" +celular ;
                // ACTION_CALL dials at once rather than opening the dialer, so the app needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                break;
            case R.id.btnSms:if(celular==null || !Patterns.PHONE.matcher(celular).matches()){Toast.makeText(getActivity(),"Numero de celular no valido",Toast.LENGTH_SHORT).show();return;}
                        // Opens the messaging app with the client number and the text "llegare
                        // tarde" filled in through the address and sms_body extras.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.putExtra("address", celular);
                        i.putExtra("sms_body", "llegare tarde");
                        i.setType("vnd.android-dir/mms-sms");
                        startActivity(i);
                        break;
            case R.id.btnInciar:
                // The buttons are not changed here; the screen switches phase only when
                // onChangeState is called. Tipo "1" marks a start, finish sends "2".
                Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.INICIAR_SERVICIO.toString());
                I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                I.putExtra("tipo","1");
                if(Tools.getActivity(getActivity()).NODJS!=null)
                    Tools.getActivity(getActivity()).NODJS.doIntent(I);

                break;
            case R.id.btnWaze:
                //validar coordenadas
                boolean coord_validas=false;
                // Both coordinates are parsed only to check them; when one is missing or not a
                // number coord_validas stays false and a toast is shown instead of opening the map.
                if(enservicio){
                    try{
                        Double.parseDouble(SOL.Destlatitud);
                        Double.parseDouble(SOL.Destlongitud);
                        coord_validas=true;
                    }catch (NumberFormatException | NullPointerException e){}
                }else{
                    try{
                        Double.parseDouble(SOL.getLatOrigen());
                        Double.parseDouble(SOL.getLonOrigen());
                        coord_validas=true;
                    }catch (NumberFormatException | NullPointerException e){}
                }
                if(coord_validas) {
                    String iuri=null;
                    if(enservicio){
                        // Latitude "-12.05" and longitude "-77.04" give "geo:-12.05,-77.04", which
                        // any app handling geo URIs can open.
                        iuri="geo:"+SOL.Destlatitud+","+SOL.Destlongitud;
                    }else{
                        iuri="geo:"+SOL.getLatOrigen()+","+SOL.getLonOrigen();
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(iuri)));
                }else {
                    Toast.makeText(getActivity(), "Coordenadas no validas", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnFinalizar:
                // Reuses the intent variable declared in the start case; switch cases share one
                // scope.
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
                I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                I.putExtra("tipo","2");
                if(Tools.getActivity(getActivity()).NODJS!=null)
                Tools.getActivity(getActivity()).NODJS.doIntent(I);

                break;
            case R.id.btnNotificar: //notificar llegada
                // Only the client id is sent; the confirmation toast appears only when NODJS
                // existed and the intent was handed to it.
                I=new Intent(getActivity(), _ServicioNodeJs.class);
                I.setAction(ActionService.NOTIFICAR_LLEGADA.toString());
                I.putExtra("idCliente",SOL.getIdCliente());
                if(Tools.getActivity(getActivity()).NODJS!=null){
                Tools.getActivity(getActivity()).NODJS.doIntent(I);

                Toast.makeText(getActivity(),"Se ha notificado al cliente que el taxi esta esperando",Toast.LENGTH_SHORT).show();}
                break;
        }
    }
}

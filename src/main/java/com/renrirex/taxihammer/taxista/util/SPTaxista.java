/*
 * Wraps the "SPTAXISTA" SharedPreferences file, which stores the session id, driver id, token,
 * names, a state string and a busy flag. Each put writes at once with commit and returns this, so
 * calls can be chained. String getters return null when unset, and getOcupado returns false.
 * logout clears the whole file, so every key is removed at once.
 */
package com.renrirex.taxihammer.taxista.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SPTaxista {

	private final String IDSESION = "IDSESION";
	private final String IDCONDUCTOR = "IDCONDUCTOR";
	private final String TOKEN = "TOKEN";
	private final String NOMBRES = "NOMBRES";
	private final String APELLIDOS="APELLIDOS";
	private final String ESTADO="ESTADO";
	private final String OCUPADO="OCUPADO";
	
	SharedPreferences SP;
	
	public SPTaxista(Context c){
		// MODE_MULTI_PROCESS makes getSharedPreferences reload changes written by other processes
		// of the app. logout opens the same file with the same mode.
		this.SP=c.getSharedPreferences("SPTAXISTA",Activity.MODE_MULTI_PROCESS | Activity.MODE_PRIVATE);
	}
	
	public static void logout(Context c){
		SharedPreferences sp=c.getSharedPreferences("SPTAXISTA",Activity.MODE_MULTI_PROCESS | Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	public SPTaxista putEstado(String estado){
		Log.i("SPTaxista", "putEstado> " + estado);
		// commit writes synchronously on the calling thread and returns only after the file is
		// saved.
		SP.edit().putString(ESTADO,estado).commit();
		return this;
	}
	
	public String getEstado(){
		// Reads the value twice, once for the log line and once for the return.
		Log.i("SPTaxista", "getEstado> " + SP.getString(ESTADO, null));
		return SP.getString(ESTADO, null);
	}
	
	public SPTaxista putIdSesion(String idsession){
		SP.edit().putString(IDSESION,idsession).commit();
		return this;
	}
	
	public SPTaxista putIdConductor(String idconductor){
		SP.edit().putString(IDCONDUCTOR,idconductor).commit();
		return this;
	}
	
	public SPTaxista putToken(String token){
		SP.edit().putString(TOKEN,token).commit();
		return this;
	}
	
	public SPTaxista putNombres(String nombres){
		SP.edit().putString(NOMBRES,nombres).commit();
		return this;
	}
	
	public SPTaxista putApellidos(String apellidos){
		SP.edit().putString(APELLIDOS,apellidos).commit();
		return this;
	}
	
	public SPTaxista putConductorOcupado(boolean b){
		SP.edit().putBoolean(OCUPADO,b).commit();
		return this;
	}
	
	public boolean getOcupado(){
		 return SP.getBoolean(OCUPADO, false);
	}
	
	public String getIdSesion(){
		return SP.getString(IDSESION,null);
	}
	
	public String getIdConductor(){
		return SP.getString(IDCONDUCTOR, null);
	}
	
	public String getToken(){
		return SP.getString(TOKEN,null);
	}
	
	public String getNombres(){
		return SP.getString(NOMBRES,null);
	}
	
	public String getApellidos(){
		return SP.getString(APELLIDOS, null);
	}
}

/*
 * Plain holder for a totalDia string and an ArrayList of Carrera items.
 */
package com.renrirex.taxihammer.taxista.util;

import java.util.ArrayList;

public class RawWebServiceResponse {

	public static class HistorialResponse{
		public String totalDia;
		public ArrayList<Carrera> servicio;
	}
}

/*
 * Groups a provincia number with the origin and destination Estacion; the fields are public and
 * also reachable through getters and setters.
 */
package com.dalratix.cercaniaslite.model;

public class Preferences {
	public int provincia;
	public Estacion origen;
	public Estacion destino;

	public int getProvincia() {
		return provincia;
	}

	public void setProvincia(int provincia) {
		this.provincia = provincia;
	}

	public Estacion getOrigen() {
		return origen;
	}

	public void setOrigen(Estacion origen) {
		this.origen = origen;
	}

	public Estacion getDestino() {
		return destino;
	}

	public void setDestino(Estacion destino) {
		this.destino = destino;
	}
}

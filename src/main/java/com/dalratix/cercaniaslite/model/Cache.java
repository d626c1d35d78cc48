/*
 * Holds one cached timetable lookup: the provincia as text, the origin and destination codes, a
 * date and the page that came back. All five values are plain strings, set and read through
 * getters and setters.
 */
package com.dalratix.cercaniaslite.model;

public class Cache {
	private String provincia;
	private String codigoOrigen;
	private String codigoDestino;
	/**
	 * The date is kept and compared as text; the tests write it as yyyyMMdd.
	 */
	private String fecha;
	/**
	 * The raw HTML timetable page, which UpdateService later parses for departure times.
	 */
	private String resultado;

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getCodigoOrigen() {
		return codigoOrigen;
	}

	public void setCodigoOrigen(String codigoOrigen) {
		this.codigoOrigen = codigoOrigen;
	}

	public String getCodigoDestino() {
		return codigoDestino;
	}

	public void setCodigoDestino(String codigoDestino) {
		this.codigoDestino = codigoDestino;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
}

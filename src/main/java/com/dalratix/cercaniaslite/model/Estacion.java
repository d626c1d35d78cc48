package com.dalratix.cercaniaslite.model;

public class Estacion {
	public String codigo;
	public String descripcion;
	
	public Estacion(String codigo, String descripcion) {
		// Both arguments must be non-null, since trim is called on each; a missing code or
		// description throws here.
		this.codigo = codigo.trim();
		this.descripcion = descripcion.trim();
	}
	
	public String toString() {
		return descripcion;
	}

	// Two stations are the same when their codes are, so a repeated option in a download is dropped.
	public boolean equals(Object o) {
		return o instanceof Estacion && codigo.equals(((Estacion) o).codigo);
	}

	public int hashCode() {
		return codigo.hashCode();
	}
}

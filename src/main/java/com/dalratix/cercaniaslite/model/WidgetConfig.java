/*
 * Carries one home-screen widget's settings between WidgetsConfigDbAdapter, the configuration
 * screen and UpdateService: the widget id, the provincia, the codes and names of both stations, a
 * colour name, a title flag and a train count. The Integer fields are boxed, so a value can stay
 * unset (null) until the configuration screen or the database fills it in.
 */
package com.dalratix.cercaniaslite.model;

public class WidgetConfig {
	private Integer widgetId;
	private Integer provincia;
	private String codigoOrigen;
	private String codigoDestino;
	private String descripcionOrigen;
	private String descripcionDestino;
	/**
	 * A colour name such as "Rojo" or "Verde"; UpdateService picks a layout from it, and "Rojo"
	 * gives widget_word_red in the tests.
	 */
	private String color;
	/**
	 * Used as a flag: 1 makes the widget title show both station names, and a version 3 database
	 * upgrade fills in 1.
	 */
	private Integer titulo;
	/**
	 * How many departures each direction lists; the configuration screen offers 3 for a new
	 * widget.
	 */
	private Integer trenes;

	public Integer getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(Integer widgetId) {
		this.widgetId = widgetId;
	}

	public Integer getProvincia() {
		return provincia;
	}

	public void setProvincia(Integer provincia) {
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

	public String getDescripcionOrigen() {
		return descripcionOrigen;
	}

	public void setDescripcionOrigen(String descripcionOrigen) {
		this.descripcionOrigen = descripcionOrigen;
	}

	public String getDescripcionDestino() {
		return descripcionDestino;
	}

	public void setDescripcionDestino(String descripcionDestino) {
		this.descripcionDestino = descripcionDestino;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Integer getTitulo() {
		return titulo;
	}

	public void setTitulo(Integer titulo) {
		this.titulo = titulo;
	}

	public Integer getTrenes() {
		return trenes;
	}

	public void setTrenes(Integer trenes) {
		this.trenes = trenes;
	}
}

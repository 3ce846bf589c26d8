/*
 * Holds one service type's name, icon and pricing numbers, with an empty constructor and setter
 * pairs so a bean-style mapper can fill it; Myadapter takes a list of these and prices a trip on
 * each row.
 */
package com.fennovo.pasajero.usuario.Model;

/**
 * A service type from Tipos: porcentaje_nocturno is a fraction, precio_distancia is per km and
 * precio_tiempo per minute.
 */
public class tipos {
    private String nombre, icono;
    /**
     * A price that is never set stays at Java's default 0.0, so a type with only a base and a
     * minimum is priced from the base alone; e.g. base 2, 0.5 per km and 0.1 per minute give 2 + 5
     * + 1.5 = 8.50 for 10 km and 15 minutes.
     */
    private double precio_base, porcentaje_nocturno, precio_minimo, precio_distancia, precio_tiempo;

    public tipos() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public double getPrecio_base() {
        return precio_base;
    }

    public void setPrecio_base(double precio_base) {
        this.precio_base = precio_base;
    }

    public double getPorcentaje_nocturno() {
        return porcentaje_nocturno;
    }

    public void setPorcentaje_nocturno(double porcentaje_nocturno) {
        this.porcentaje_nocturno = porcentaje_nocturno;
    }

    public double getPrecio_minimo() {
        return precio_minimo;
    }

    public void setPrecio_minimo(double precio_minimo) {
        this.precio_minimo = precio_minimo;
    }

    public double getPrecio_distancia() {
        return precio_distancia;
    }

    public void setPrecio_distancia(double precio_distancia) {
        this.precio_distancia = precio_distancia;
    }

    public double getPrecio_tiempo() {
        return precio_tiempo;
    }

    public void setPrecio_tiempo(double precio_tiempo) {
        this.precio_tiempo = precio_tiempo;
    }
}

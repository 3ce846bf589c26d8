/*
 * Holds a rating, a comment and an icon, all kept as strings; the empty constructor and the setter
 * pairs let a bean-style mapper build and fill it.
 */
package com.fennovo.pasajero.usuario.Model;

public class Rate {
    private String rates, comments, icon;

    public Rate() {
    }

    public String getRates() {
        return rates;
    }

    public void setRates(String rates) {
        this.rates = rates;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

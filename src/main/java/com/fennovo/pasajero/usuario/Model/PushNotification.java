/*
 * Holds one stored push message: a title, a description, date text, an image reference and the row
 * id. The four-argument constructor leaves id at 0 for a message not yet saved, and the
 * five-argument one, used when rows are read back, also sets the id.
 */
package com.fennovo.pasajero.usuario.Model;

/**
 * A push message stored in SqliteDatabase; the id is given by the database.
 */
public class PushNotification {
    private int id;
    private String title, description, fecha, image;

    public PushNotification(String title, String description, String fecha, String image) {
        this.title = title;
        this.description = description;
        this.fecha = fecha;
        this.image = image;
    }

    public PushNotification(int id, String title, String description, String fecha, String image) {
        this(title, description, fecha, image);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFecha() {
        return fecha;
    }

    public String getImage() {
        return image;
    }
}

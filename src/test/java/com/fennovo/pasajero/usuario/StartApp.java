/*
 * Runs the app from a chosen session state and prints where it ends up. System properties prefixed
 * sesion. become preference values, then Splash is built and each explicit screen it starts is
 * built in turn from its own intent, until a screen starts none. The final screen's visible texts
 * are then written to standard output, depth-first.
 */
package com.fennovo.pasajero.usuario;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.pasajero.usuario.Activities.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app under Robolectric, as the README says: stores the session values given as
 * -Dsesion.KEY=VALUE (what sign-in would store), opens Splash, follows the screens it opens and
 * prints the last one with its texts. Not part of the test run.
 */
public class StartApp extends Pruebas {

    @Test
    public void start() {
        SharedPreferences.Editor editor = sesion().edit();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("sesion.")) {
                String key = name.substring("sesion.".length()), value = System.getProperty(name);
                // These two keys are stored as ints, as the tests store them; a value that is not
                // a whole number makes parseInt throw here.
                if (key.equals("posicion") || key.equals("viajesusuario")) {
                    editor.putInt(key, Integer.parseInt(value));
                } else {
                    editor.putString(key, value);
                }
            }
        }
        // One commit after all keys, before Splash is built and reads them.
        editor.commit();
        // The user grants the location, as on the device
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next;
        // An intent with no component, as an implicit one would have, ends the walk just as no
        // intent does; only the newest screen's started queue is looked at.
        while ((next = Shadows.shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            System.out.println("Opened: " + next.getComponent().getShortClassName());
            // The intent itself is passed on, so its extras reach the next screen as they would on
            // the device.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            // Lets database answers queued for the new screen arrive before its next intent is
            // read.
            idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class named in the intent is loaded and cast without a check; a class that
            // cannot be found becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts print as well; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

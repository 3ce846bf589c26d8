/*
 * Opens the referral screen for rider u1, whose record holds the code ABC123 and a count of 25,
 * and checks the texts shown, the intent sent by the share button and the text put on the
 * clipboard by the copy button.
 */
package com.fennovo.pasajero.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.Referido;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

public class ReferidoTest extends Pruebas {

    @Test
    public void showsTheCodeAndSharesAndCopiesTheInvitation() throws Exception {
        sesion().edit().putString("uid_usuario", "u1").commit();
        guardar("Usuarios/u1", Map.of("cod_ref", "ABC123", "cont_ref", 25));
        // An app that takes shared text, as the device would have
        ComponentName share = new ComponentName("com.example.share", "Share");
        // Registered before the activity is built, so the package manager already has a handler
        // for a plain-text ACTION_SEND with the default category when the share button is pressed.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(share, filter);

        Referido activity = Robolectric.buildActivity(Referido.class).setup().get();
        // Delivers the read of Usuarios/u1 so the three texts are filled in before they are
        // checked.
        idle();
        assertEquals("ABC123", ((TextView) activity.findViewById(R.id.codigoreferido)).getText().toString());
        assertEquals("25", ((TextView) activity.findViewById(R.id.cantidad_referido)).getText().toString());
        // No field set up holds "2 viajes"; the screen works this text out from the record above.
        assertEquals("2 viajes", ((TextView) activity.findViewById(R.id.ganancia_referido)).getText().toString());

        activity.findViewById(R.id.btncompartereferido).performClick();
        // The share goes out as a bare ACTION_SEND, not wrapped in a chooser, since its own action
        // is what is checked.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("ABC123"));

        activity.findViewById(R.id.btncopiarreferido).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text holds the code, possibly inside a longer invitation.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("ABC123"));
    }
}

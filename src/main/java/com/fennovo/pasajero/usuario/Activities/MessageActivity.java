/*
 * Chat between the signed-in user and one driver. A live listener on the whole Chats node rebuilds
 * the message list on every change, keeping only messages between these two uids and labelling
 * each by direction. Sending pushes a new chat entry, then sends an FCM data message to the
 * driver's token that carries this user's own token. The listener is removed in onDestroy.
 */
package com.fennovo.pasajero.usuario.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Model.DataMessage;
import com.fennovo.pasajero.usuario.Model.FCMResponse;
import com.fennovo.pasajero.usuario.Model.Token;
import com.fennovo.pasajero.usuario.Remote.IFCMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chat with the driver (extra userid) whose FCM token is the extra tokensito.
 */
public class MessageActivity extends AppCompatActivity {

    String userid, tokensito, uid_usuario;
    IFCMService mService;
    EditText edtmensaje;
    /**
     * The ArrayAdapter wraps this same list, so clearing it, adding to it and calling
     * notifyDataSetChanged is enough to redraw.
     */
    final List<String> mensajes = new ArrayList<>();
    ArrayAdapter<String> adapter;
    DatabaseReference chats;
    ValueEventListener chatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        uid_usuario = getApplicationContext().getSharedPreferences(Common.nameSesion, MODE_PRIVATE).getString(getString(R.string.uid_usuario), "");
        // Precondition: the userid extra is set, since the listener calls userid.equals on it.
        userid = getIntent().getStringExtra("userid");
        tokensito = getIntent().getStringExtra("tokensito");
        mService = Common.getFCMService();
        edtmensaje = findViewById(R.id.edtmensaje);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mensajes);
        ((ListView) findViewById(R.id.lista_mensajes)).setAdapter(adapter);

        chats = FirebaseDatabase.getInstance().getReference("Chats");
        chatListener = chats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Rebuilt from scratch on each change. Entries appear in Chats' child order, which
                // for push() keys is creation order.
                mensajes.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String sender = ds.child("sender").getValue(String.class);
                    String receiver = ds.child("receiver").getValue(String.class);
                    String message = ds.child("message").getValue(String.class);
                    // Calling equals on the non-null uids makes any entry without a sender or
                    // receiver match neither branch, so it is skipped.
                    if (uid_usuario.equals(sender) && userid.equals(receiver)) {
                        mensajes.add("Yo: " + message);
                    } else if (userid.equals(sender) && uid_usuario.equals(receiver)) {
                        mensajes.add("Conductor: " + message);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        findViewById(R.id.btnenviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensaje = edtmensaje.getText().toString();
                // Only non-empty text is sent. The field is cleared right after the call, without
                // waiting for either write.
                if (!TextUtils.isEmpty(mensaje)) {
                    enviar(mensaje);
                    edtmensaje.setText("");
                }
            }
        });
    }

    private void enviar(final String mensaje) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender", uid_usuario);
        chat.put("receiver", userid);
        chat.put("message", mensaje);
        // push() creates a new unique key, so messages never overwrite one another.
        chats.push().setValue(chat);

        // The driver's app answers a chat message to this user's own token
        FirebaseDatabase.getInstance().getReference("Tokens").child(uid_usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The notification content. id_co and customerco give the driver's app this user's
                // uid and token.
                Map<String, String> content = new HashMap<>();
                content.put("title", "Chat");
                content.put("message", mensaje);
                content.put("id_co", uid_usuario);
                content.put("customerco", dataSnapshot.exists() ? dataSnapshot.getValue(Token.class).getToken() : "");
                // The message is addressed to tokensito. onResponse ignores the HTTP status, so
                // only failures to reach the service are logged.
                mService.sendMessage(new DataMessage(tokensito, content)).enqueue(new Callback<FCMResponse>() {
                    @Override
                    public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<FCMResponse> call, Throwable t) {
                        Log.e("ERROR", t.getMessage());
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the live listener so it stops updating after the screen closes.
        chats.removeEventListener(chatListener);
        super.onDestroy();
    }
}

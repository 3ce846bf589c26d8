/*
 * Shows the available service types as selectable cards, each with a fare computed from distance,
 * time and the type's rates. The fare is rounded, floored at a minimum, raised by the night
 * percentage outside the day window, and optionally shown with a percentage discount. The
 * highlighted row writes its type name, fare and discount amount into static fields of
 * MainActivity. This happens on the first bind of the default row 0 and again on each tap. Tapping
 * also shows or hides the lahoras view for the "Van" type and rebinds the old and new rows to move
 * the highlight.
 */
package com.fennovo.pasajero.usuario.Constans;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Common.Common;
import com.fennovo.pasajero.usuario.Model.tipos;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Myadapter extends RecyclerView.Adapter<Myadapter.MyViewHolder> {
    /**
     * Set to false after the default selection has published its fare once, so later rebinds of
     * the highlighted row do not overwrite what a tap set.
     */
    boolean unavez=true;
    Context context;
    /**
     * Clock time as an HHmm integer, taken once in the constructor, so turno() reflects when the
     * adapter was built.
     */
    int sistema;
    View lahoras;
    /**
     * HHmm bounds of the night rate: night runs after 22:00 until 05:00.
     */
    int strHoracomiezo=2200;
    int strHorafinal=500;
    String precio_descuento;
    AlertDialog ddq=null;
    ArrayList<tipos> profiles;
    /**
     * Only MyViewHolder.onClick uses this; the highlight follows selectedItem.
     */
    int selected_position=-1;
    private int selectedItem;
    double dista;
    int tiem;
    View muestra_descuento;
    double descuentoo;
    TextView btnactivar_cupon;
    EditText edtcodigaso;
    boolean apli;
    int descu;
    String finalPrecio;

    public Myadapter(Context context, ArrayList<tipos> profiles,double dista,int tiem,boolean apli, int descu, View lahoras) {
        this.dista=dista;
        this.apli=apli;
        this.lahoras=lahoras;
        this.descu=descu;
        this.tiem=tiem;
        this.context = context;
        this.profiles = profiles;
        selectedItem = 0;

        Calendar c = Calendar.getInstance();

        //Obtenemos la hora y el minuto
        SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm");
        // For example, 14:30 is formatted as "14:30", becomes "1430", and then the number 1430.
        sistema=Integer.valueOf(mdformat.format(c.getTime()).replace(":",""));



    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.service_type_list_item, viewGroup, false));
    }
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {


        // With a discount, the discount panel is shown and the original price is struck through in
        // the smaller textsize.
        if (apli){
            holder.itemView.findViewById(R.id.muestra_descuento).setVisibility(View.VISIBLE);


            holder.precio.setPaintFlags(holder.precio.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            holder.precio.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.textsize));
            holder.simbolo.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.textsize));
        }
        else {
            holder.precio.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.textsizesa)*1.2f);
        }

        holder.itemView.setTag(profiles.get(position));

        // Every row is first reset to the unselected look, because recycled holders may still
        // carry the highlight.
        holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.field_bbbg));
        holder.cardview.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        holder.nombre.setTextColor(context.getResources().getColor(R.color.colordesactivado));




        if (selectedItem == position) {
            holder.LinearLayoutOfList.setBackground(context.getResources().getDrawable(R.drawable.bordesito_tipo));
            holder.cardview.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            holder.nombre.setTextColor(context.getResources().getColor(R.color.colorWhite));

            // The highlighted row publishes its type, and only the name "Van" makes lahoras
            // visible.
            MainActivity.envio_tipo=profiles.get(position).getNombre();
            Log.d("mago",MainActivity.envio_tipo);
            if(MainActivity.envio_tipo.equals("Van")){
                lahoras.setVisibility(View.VISIBLE);
            }else {
                lahoras.setVisibility(View.GONE);
            }
            if (unavez){

                final double precio_base=profiles.get(position).getPrecio_base();
                final double porcentaje_nocturno=profiles.get(position).getPorcentaje_nocturno();
                final double precio_minimo=profiles.get(position).getPrecio_minimo();
                final double precio_distancia=profiles.get(position).getPrecio_distancia();
                final double precio_tiempo=profiles.get(position).getPrecio_tiempo();


                // The raw fare is rounded to one decimal and padded to two places, snapped by
                // redondeo, and increased by Common.valor_agregado. A "0" is then appended to the
                // resulting double's text.
                if (turno()){//diurno

                    String precio;
                    precio=  ""+(Double.parseDouble(redondeo(



                            ""+(Math.round( obtener_precio(dista,tiem,precio_base,precio_distancia,precio_tiempo)*10)/10d)+"0")

                    )+Common.valor_agregado)+"0";




                    // The fare never drops below the type's minimum; an equal value also takes the
                    // minimum form.
                    if (Double.parseDouble(precio)<=precio_minimo){
                        precio=precio_minimo+"0";
                    }



                    // For example, a 6.00 fare with descu 10 gives 0.60 off and precio_descuento
                    // "5.40". The comma replace covers locales that format decimals with a comma.
                    double descontado= (Double.valueOf(precio)*descu)/100;



                    precio_descuento = String.format("%.2f",(Double.valueOf(precio)-descontado)).replace(",",".");

                    if (apli){ //es descuento


                        MainActivity.envio_precio=precio_descuento;


                        MainActivity.envio_ganancia_conductor=String.format("%.2f",descontado).replace(",",".");

                    }
                    else{
                        MainActivity.envio_precio=precio;
                    }
                    Log.e("lafirme",MainActivity.envio_precio);
                    unavez=false;
                }
                else { //nocturno


                    String precio_nocturno;



                    // At night, the base, distance and time rates are each multiplied by (1 +
                    // porcentaje_nocturno); for example, 0.2 turns a base of 2 into 2.4.
                    precio_nocturno= ""+(Double.parseDouble(redondeo(""+(Math.round(obtener_precio(dista,tiem,(precio_base+(precio_base*porcentaje_nocturno)),(precio_distancia+(precio_distancia*porcentaje_nocturno)),(precio_tiempo+(porcentaje_nocturno*precio_tiempo)))*10)/10d)+"0"))+Common.valor_agregado)+"0";

                    if (Double.parseDouble(precio_nocturno)<=(precio_minimo+(precio_minimo*porcentaje_nocturno))){



                        // The night minimum is raised by the same percentage and then snapped by
                        // redondeo.
                        precio_nocturno=redondeo(String.format("%.2f",(precio_minimo+(precio_minimo*porcentaje_nocturno))).replace(",","."));
                    }





                    double descontado= (Double.valueOf(precio_nocturno)*descu)/100;

                    precio_descuento = String.format("%.2f",(Double.valueOf(precio_nocturno)-descontado)).replace(",",".");



                    if (apli){ //es descuento

                        MainActivity.envio_precio=precio_descuento;


                        MainActivity.envio_ganancia_conductor=String.format("%.2f",descontado).replace(",",".");

                    }
                    else{
                        MainActivity.envio_precio=precio_nocturno;
                    }
                    unavez=false;
                }

            }
        }



        holder.nombre.setText(profiles.get(position).getNombre());
        Picasso.get().load(profiles.get(position).getIcono()).into(holder.profilePic);



        final double precio_base=profiles.get(position).getPrecio_base();
        final double porcentaje_nocturno=profiles.get(position).getPorcentaje_nocturno();
        final double precio_minimo=profiles.get(position).getPrecio_minimo();
        final double precio_distancia=profiles.get(position).getPrecio_distancia();
        final double precio_tiempo=profiles.get(position).getPrecio_tiempo();

        // The fare that a tap on this row takes
        final String tarifa;
        if (turno()){//diurno

            String precio;
            precio=  ""+(Double.parseDouble(redondeo(



                    ""+(Math.round( obtener_precio(dista,tiem,precio_base,precio_distancia,precio_tiempo)*10)/10d)+"0")

            )+Common.valor_agregado)+"0";




            if (Double.parseDouble(precio)<=precio_minimo){
                precio=precio_minimo+"0";
            }



            // This field is overwritten on every bind; the click handler keeps this bind's value.
            descuentoo= (Double.valueOf(precio)*descu)/100;

            precio_descuento = String.format("%.2f",(Double.valueOf(precio)-descuentoo)).replace(",",".");

            holder.precio_desc.setText(precio_descuento);
            holder.precio.setText(precio);

            if (apli){ //es descuento


                tarifa=precio_descuento;
            }
            else{
                tarifa=precio;
            }



        }
        else { //nocturno


            String precio_nocturno;



            precio_nocturno= ""+(Double.parseDouble(redondeo(""+(Math.round(obtener_precio(dista,tiem,(precio_base+(precio_base*porcentaje_nocturno)),(precio_distancia+(precio_distancia*porcentaje_nocturno)),(precio_tiempo+(porcentaje_nocturno*precio_tiempo)))*10)/10d)+"0"))+Common.valor_agregado)+"0";


            if (Double.parseDouble(precio_nocturno)<=(precio_minimo+(precio_minimo*porcentaje_nocturno))){

                precio_nocturno=redondeo(String.format("%.2f",(precio_minimo+(precio_minimo*porcentaje_nocturno))).replace(",","."));
            }






            descuentoo= (Double.valueOf(precio_nocturno)*descu)/100;

            precio_descuento = String.format("%.2f",(Double.valueOf(precio_nocturno)-descuentoo)).replace(",",".");

            holder.precio_desc.setText(precio_descuento);
            holder.precio.setText(precio_nocturno);
            Log.e("auxilio4",precio_nocturno);

            if (apli){ //es descuento


                tarifa=precio_descuento;
            }
            else{
                tarifa=precio_nocturno;
            }


        }





        // Formatted during this bind, so a tap publishes this row's discount amount rather than
        // that of whichever row was bound last.
        final String ganancia=String.format("%.2f",descuentoo).replace(",",".");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.envio_tipo=profiles.get(position).getNombre();

                // The tapped row's own fare, discounted when apli is set, replaces whatever was
                // published before.
                MainActivity.envio_precio=tarifa;
                if (apli){
                    MainActivity.envio_ganancia_conductor=ganancia;
                }


                Log.e("mago",MainActivity.envio_tipo);





                if (MainActivity.envio_tipo.equals("Van")){
                    lahoras.setVisibility(View.VISIBLE);
                }else {
                    lahoras.setVisibility(View.GONE);
                }

                // Both the old and the new position are rebound: the old row loses its highlight,
                // and the new one goes through the selected branch.
                int previousItem = selectedItem;
                selectedItem = position;
                notifyItemChanged(previousItem);
                notifyItemChanged(position);



            }
        });




    }


    @Override
    public int getItemCount() {

        return profiles.size();
    }

    /**
     * Returns base + time × time rate + distance × distance rate; for example, 2 + 10×0.1 + 5×0.5
     * = 5.5. It also stores the distance in Common.km_viaje_gratis.
     */
    public double  obtener_precio(double distancia, int tiempo, double precio_base, double precio_distancia, double precio_tiempo){
        Common.km_viaje_gratis=distancia;
        return precio_base+precio_tiempo*tiempo+precio_distancia*distancia;

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nombre, simbolo, precio,simbolo_desc,precio_desc;
        ImageView profilePic;
        View LinearLayoutOfList;
        CardView cardview;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            LinearLayoutOfList=itemView.findViewById(R.id.LinearLayoutOfList);
            cardview= itemView.findViewById(R.id.cardview);
            nombre = itemView.findViewById(R.id.servicenombre);
            profilePic = itemView.findViewById(R.id.serviceimagen);
            simbolo= itemView.findViewById(R.id.dolar);
            precio = itemView.findViewById(R.id.serviceprecio);
            simbolo_desc= itemView.findViewById(R.id.dolares_desc);
            precio_desc = itemView.findViewById(R.id.serviceprecio_descuento);

            // This assigns the adapter's field, so each newly created holder replaces the view it
            // holds.
            muestra_descuento=itemView.findViewById(R.id.muestra_descuento);


        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView's NO_POSITION, which a holder has while it is being removed or is
            // not yet laid out.
            if (getAdapterPosition()==-1){
                return;
            }

            notifyItemChanged(selected_position);
            selected_position=getAdapterPosition();
            notifyItemChanged(selected_position);
        }


    }


    // Rounds the decimal part to .00 or .50, or up to the next whole number
    public String redondeo(String numero){
        // The input needs two digits after a one-character separator. For example, "12.30" gives
        // sub "12" and sub2 "30".
        String numeroo  = numero.replace(",",".");
        String sub=numeroo.substring(0,numeroo.length()-3);
        String sub2=numeroo.substring(numeroo.length()-2);
        // Cents up to 25 go down to .00, cents from 26 to 75 go to .50, and anything above 75
        // rounds up to the next whole number.
        if (Integer.parseInt(sub2)<=25){
            return sub+".00";
        }
        else if (Integer.parseInt(sub2)<=50){
            return sub+".50";
        }
        else if (Integer.parseInt(sub2)<=75){
            return sub+".50";
        }
        else {
            // For example, "12.80" becomes "13.00".
            return String.valueOf((Integer.parseInt(sub)+1))+".00";
        }






    }

    // true during the day rate (after strHorafinal and up to strHoracomiezo)
    public boolean turno(){

        // For example, 23:15 (2315) is night, 14:30 (1430) is day, 03:00 (300) is night, and
        // exactly 05:00 (500) is night too.
        if (strHoracomiezo<sistema){
            return false;
        }
        else {
            return strHorafinal<sistema;
        }
    }








}

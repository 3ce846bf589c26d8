/*
 * Checks Myadapter's fare rules by building it over a list of service types and a clock time given
 * as an HHMM number, then creating and binding rows by hand the way a RecyclerView would. The
 * asserts read the price each row shows and the values the adapter leaves in MainActivity's static
 * fields envio_precio and envio_ganancia_conductor, which are set by binding the first row or by
 * tapping a row.
 */
package com.fennovo.pasajero.usuario.Constans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.fennovo.pasajero.R;
import com.fennovo.pasajero.usuario.Activities.MainActivity;
import com.fennovo.pasajero.usuario.Model.tipos;
import com.fennovo.pasajero.usuario.Pruebas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The fare rules, for a trip of 10 km and 15 minutes.
 */
public class MyadapterTest extends Pruebas {

    // One service type for each base price: 0.5 per km, 0.1 per minute, 25% more at night
    private static Myadapter adapter(int hora, int descu, double minimo, double... bases) {
        ArrayList<tipos> lista = new ArrayList<>();
        // When no bases are given, one type with base 2 is built; otherwise each base adds one
        // row, in the order given.
        for (double base : bases.length > 0 ? bases : new double[]{2}) {
            tipos tipo = new tipos();
            tipo.setNombre("Tipo " + base);
            tipo.setPrecio_base(base);
            tipo.setPrecio_distancia(0.5);
            tipo.setPrecio_tiempo(0.1);
            tipo.setPrecio_minimo(minimo);
            tipo.setPorcentaje_nocturno(0.25);
            lista.add(tipo);
        }
        Context context = RuntimeEnvironment.getApplication();
        // The discount flag is true only for a positive percentage, so descu 0 builds an adapter
        // with no discount.
        Myadapter adapter = new Myadapter(context, lista, 10, 15, descu > 0, descu, new View(context));
        // Sets the adapter's clock to the HHMM value, e.g. 1200 for noon, so the choice of day or
        // night rate does not depend on when the test runs.
        adapter.sistema = hora;
        return adapter;
    }

    private static Myadapter.MyViewHolder crear(Myadapter adapter) {
        // A FrameLayout is the parent the row inflates against; the view type is 0.
        return adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
    }

    private static Myadapter.MyViewHolder fila(Myadapter adapter) {
        Myadapter.MyViewHolder holder = crear(adapter);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void redondeoRoundsTheCentsToNoneHalfOrTheNextWhole() {
        Myadapter adapter = adapter(1200, 0, 0);
        // Cents up to .25 are dropped, .26 to .75 become .50, and above .75 go to the next whole,
        // so 12.25, 12.26 and 12.76 give 12.00, 12.50 and 13.00.
        assertEquals("12.00", adapter.redondeo("12.25"));
        assertEquals("12.50", adapter.redondeo("12.26"));
        // A comma used as the decimal separator is read the same as a point.
        assertEquals("12.50", adapter.redondeo("12,75"));
        assertEquals("13.00", adapter.redondeo("12.76"));
    }

    @Test
    public void theDayRateRunsFrom0501To2200() {
        // Times are HHMM numbers: 2200 and 501 still count as day, while 2201 and 500 already
        // count as night.
        assertTrue(adapter(2200, 0, 0).turno());
        assertFalse(adapter(2201, 0, 0).turno());
        assertFalse(adapter(500, 0, 0).turno());
        assertTrue(adapter(501, 0, 0).turno());
    }

    @Test
    public void theNightRateAndTheMinimumFare() {
        // Day: 2 + 0.5 x 10 + 0.1 x 15 = 8.50, plus 0.50 added
        assertEquals("9.00", fila(adapter(1200, 0, 3)).precio.getText().toString());
        // Binding the first row also leaves that row's fare in envio_precio.
        assertEquals("9.00", MainActivity.envio_precio);
        // Night: every part 25% more, 10.625 rounds to 10.50, plus 0.50
        assertEquals("11.00", fila(adapter(2300, 0, 3)).precio.getText().toString());
        assertEquals("11.00", MainActivity.envio_precio);
        // At or below the minimum the minimum is charged, at night 25% more
        assertEquals("12.00", fila(adapter(1200, 0, 12)).precio.getText().toString());
        // The minimum is charged without the added 0.50: 12.00 by day, and 12 x 1.25 = 15.00 at
        // night.
        assertEquals("15.00", fila(adapter(2300, 0, 12)).precio.getText().toString());
    }

    @Test
    public void theDiscountIsTakenOffTheFareOfTheChosenRow() {
        // A 10% discount over two types with bases 2 and 4; row 0 costs 9.00, so 0.90 comes off
        // and leaves 8.10.
        Myadapter adapter = adapter(1200, 10, 3, 2, 4);
        Myadapter.MyViewHolder holder = fila(adapter);
        assertEquals("9.00", holder.precio.getText().toString());
        assertEquals("8.10", holder.precio_desc.getText().toString());
        assertEquals("8.10", MainActivity.envio_precio);
        // envio_ganancia_conductor holds the amount taken off, not the fare.
        assertEquals("0.90", MainActivity.envio_ganancia_conductor);
        // The second row: 4 + 0.5 x 10 + 0.1 x 15 = 10.50, plus 0.50 added, 1.10 off
        Myadapter.MyViewHolder segunda = crear(adapter);
        adapter.onBindViewHolder(segunda, 1);
        // Tapping another row replaces both values with that row's discounted fare and its
        // discount.
        segunda.itemView.performClick();
        assertEquals("9.90", MainActivity.envio_precio);
        assertEquals("1.10", MainActivity.envio_ganancia_conductor);
    }

    @Test
    public void eachDiscountedRowShowsItsOwnDiscount() {
        Myadapter adapter = adapter(1200, 10, 3, 2, 4);
        Myadapter.MyViewHolder primera = crear(adapter);
        // A second holder is created before the first one is bound, and the first row must still
        // show its discount view.
        crear(adapter);
        adapter.onBindViewHolder(primera, 0);
        assertEquals(View.VISIBLE, primera.itemView.findViewById(R.id.muestra_descuento).getVisibility());
    }

    @Test
    public void aTapTakesTheFareOfItsOwnRowAfterRebinds() {
        // Three types with bases 2, 4 and 6, and no discount.
        Myadapter adapter = adapter(1200, 0, 3, 2, 4, 6);
        Myadapter.MyViewHolder primera = crear(adapter);
        Myadapter.MyViewHolder segunda = crear(adapter);
        adapter.onBindViewHolder(primera, 0);
        adapter.onBindViewHolder(segunda, 1);
        // The tap rebinds the old and the new row, then the list scrolls to the third
        segunda.itemView.performClick();
        adapter.onBindViewHolder(primera, 0);
        adapter.onBindViewHolder(segunda, 1);
        Myadapter.MyViewHolder tercera = crear(adapter);
        adapter.onBindViewHolder(tercera, 2);
        // The tap on the third row, after the older rows were bound again, must take row 2's fare
        // and not that of a row bound earlier.
        tercera.itemView.performClick();
        // 6 + 0.5 x 10 + 0.1 x 15 = 12.50, plus 0.50 added
        assertEquals("13.00", MainActivity.envio_precio);
    }
}

/*
 * Tests ending company trips on the payment screen. The phone goes available once. Each trip is
 * then taken, started and finished through companyTripEnded, and each payment returns to the
 * waiting screen so the next request can be taken. A voucher needs its code. A voucher payment and
 * a plain payment each reach the backend as registrarPago with their fields. A payment the backend
 * cannot register is toasted.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrirex.alo452.taxista.body.FragEnCamino;
import com.renrirex.alo452.taxista.body.FragEsperaServicio;
import com.renrirex.alo452.taxista.body.FragTipoDePago;
import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    /** A company's trip from the request to the payment screen. */
    private View companyTripEnded(String costo) {
        // The "empresa" and "nameEmpresa" fields make this a company trip, which shows the company
        // block on the trip screen.
        FragEnCamino trip = phone.takeRequest("cliente", "Alberto", "direccion", "Av. Javier Prado 900",
                "costo", costo, "empresa", "7", "nameEmpresa", "Seguros Sur");
        View screen = trip.getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmpresa).getVisibility());
        assertEquals("Seguros Sur", ((TextView) screen.findViewById(R.id.tvEmpresa)).getText().toString());
        // Finalizar becomes visible only after the start has gone through, so the test waits for
        // it before tapping.
        screen.findViewById(R.id.btnInciar).performClick();
        phone.waitFor("started", () -> screen.findViewById(R.id.btnFinalizar).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnFinalizar).performClick();
        return phone.waitForScreen(FragTipoDePago.class).getView();
    }

    @Test
    public void aVoucherNeedsItsNumberEachPaymentReachesTheBackendAndOneThatCannotIsToasted() {
        phone = AppPhone.withDriver("36", "Sara", "Luna");
        phone.goAvailable();

        View pago = companyTripEnded("22.00");
        // The id is read while this trip is the service's current request, so it can be compared
        // with the payment sent later.
        String idServicio = phone.service().SolicitudVigente.getIdServicio();
        // The fare field is prefilled with the request's cost.
        assertEquals("22.00", ((EditText) pago.findViewById(R.id.etTarifa)).getText().toString());
        ((RadioGroup) pago.findViewById(R.id.rgOpciones)).check(R.id.rbVale);
        int mark = Central.mark();
        pago.findViewById(R.id.btnAceptar).performClick();
        // With Vale chosen and no code entered, Aceptar only shows this toast.
        assertEquals("Ingrese el vale por favor.", ShadowToast.getTextOfLatestToast());

        ((EditText) pago.findViewById(R.id.etVale)).setText("V-100");
        ((EditText) pago.findViewById(R.id.etDetalle)).setText("Firmado por el pasajero");
        pago.findViewById(R.id.btnAceptar).performClick();
        phone.waitForScreen(FragEsperaServicio.class);
        // A voucher payment has tipo "1" and carries the code, the fare as monto and the detail as
        // comentario.
        JSONObject voucher = phone.waitFor("voucher payment", () -> Central.event(mark, "registrarPago", "36"));
        assertEquals(idServicio, voucher.optString("idServicio"));
        assertEquals("1", voucher.optString("tipo"));
        assertEquals("V-100", voucher.optString("codVale"));
        assertEquals("22.00", voucher.optString("monto"));
        assertEquals("Firmado por el pasajero", voucher.optString("comentario"));

        // The payment option is left unchanged here, and that payment is sent with tipo "0".
        View cash = companyTripEnded("11.50");
        int mark2 = Central.mark();
        cash.findViewById(R.id.btnAceptar).performClick();
        phone.waitForScreen(FragEsperaServicio.class);
        JSONObject plain = phone.waitFor("plain payment", () -> Central.event(mark2, "registrarPago", "36"));
        assertEquals("0", plain.optString("tipo"));
        assertEquals("11.50", plain.optString("monto"));

        View dropped = companyTripEnded("9.00");
        // Inside this block the payment endpoint fails, so the third payment ends in the failure
        // toast.
        Central.failing("/ws/ws_cond_registrarPago.php", () -> {
            dropped.findViewById(R.id.btnAceptar).performClick();
            phone.waitFor("failure toast", () -> "No se pudo registrar el pago".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}

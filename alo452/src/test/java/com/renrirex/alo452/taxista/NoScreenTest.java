/*
 * The driver is taken through a whole request using only notification actions: reject, accept,
 * start, finish, disconnect. Each action is checked against the backend event it should send and
 * the notification the service posts next.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.phone.Central;
import com.renrirex.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** With no screen bound, the service's notifications carry the driver through a request. */
@RunWith(RobolectricTestRunner.class)
public class NoScreenTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    /**
     * Posts a request with client, address, zone and fare to this driver and waits for the
     * incoming-request notification.
     */
    private Notification request() {
        Central.post("/central/solicitud", "idConductor", phone.idConductor, "cliente", "Irene", "direccion", "Av. Colonial 55",
                "zona", "Callao", "costo", "14.00");
        return phone.waitFor("request notification", () -> phone.notification("Solicitud de central entrante"));
    }

    @Test
    public void eachNotificationActionDrivesTheService() {
        phone = AppPhone.withDriver("45", "Ivan", "Soto");
        phone.goAvailable();
        // Unbinds the screen, so the service's notifications are the only way left to act.
        phone.leave();

        int mark = Central.mark();
        phone.fireAction(request(), "Rechazar");
        phone.run(300);
        // Rechazar must send no acceptance.
        assertNull(Central.event(mark, "solicitudAceptaListaTaxi", "45"));

        Notification offer = request();
        // Over a real network the reply comes after the service has shown its waiting notification.
        CountDownLatch slowNetwork = Phone.holdSocketThread();
        phone.fireAction(offer, "Aceptar");
        slowNetwork.countDown();
        // This lookup shares the earlier mark. Since the rejection sent nothing, any
        // solicitudAceptaListaTaxi found comes from Aceptar.
        phone.waitFor("accepted", () -> Central.event(mark, "solicitudAceptaListaTaxi", "45"));
        Notification going = phone.waitFor("going to pick up", () -> phone.notification("Yendo a recoger"));
        assertEquals(_ServicioNodeJs.ESTADO_EN_CAMINO, phone.service().getEstado());

        // Each step takes its action from the notification the previous step posted, so the steps
        // must run in this order.
        phone.fireAction(going, "Iniciar Servicio");
        assertEquals("1", phone.waitFor("start", () -> Central.event(mark, "iniciarFinalizarServicioConductor", "45")).optString("tipo"));
        Notification started = phone.notification("Cliente recogido");

        // A new mark keeps the tipo "1" event of the start from answering the lookup for the
        // finish's tipo "2".
        int mark2 = Central.mark();
        phone.fireAction(started, "Finalizar Servicio");
        assertEquals("2", phone.waitFor("end", () -> Central.event(mark2, "iniciarFinalizarServicioConductor", "45")).optString("tipo"));
        Notification waiting = phone.notification("Taxi esperando servicio");

        // Desconectarse both reports desconectado and makes the service stop itself.
        phone.fireAction(waiting, "Desconectarse");
        phone.waitFor("disconnected", () -> Central.event(mark2, "desconectado", "45"));
        assertTrue(shadowOf(phone.service()).isStoppedBySelf());
    }
}

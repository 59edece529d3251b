package com.renrirex.phone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * What the dispatcher does on the backend stand-in (stubs/backend): posts requests, cancellations
 * and messages, and reads what the drivers sent.
 */
public class Central {
    private static final String BASE = "http://dispatch.example";

    /** Posts a form to the stand-in and gives its JSON reply. */
    public static JSONObject post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(read(connection.getInputStream()));
        } catch (IOException | JSONException e) {
            throw new AssertionError("backend stand-in: " + path, e);
        }
    }

    /** Runs that while the stand-in drops every request to path unanswered, as a failed network would. */
    public static void failing(String path, Runnable during) {
        post("/central/fallo", "ruta", path);
        try {
            during.run();
        } finally {
            post("/central/fallo", "ruta", path, "quitar", "1");
        }
    }

    /** The number of events the stand-in holds now; later events have higher numbers. */
    public static int mark() {
        return get("/central/eventos?desde=999999999").optInt("ultimo");
    }

    /** The first event of that type from that driver after the mark, or null. */
    public static JSONObject event(int since, String type, String idConductor) {
        JSONArray events = get("/central/eventos?desde=" + since).optJSONArray("eventos");
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            if (type.equals(e.optString("tipo")) && idConductor.equals(e.optString("idConductor"))) {
                return e.optJSONObject("datos");
            }
        }
        return null;
    }

    private static JSONObject get(String path) {
        try {
            return new JSONObject(read(new URL(BASE + path).openStream()));
        } catch (IOException | JSONException e) {
            throw new AssertionError("backend stand-in: " + path, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}

package com.renrirex.alo452.taxista.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.renrirex.alo452.taxista.body._RootServicio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

    /**
     * The host activity of the driver screens, or null when the fragment sits elsewhere.
     */
    public static _RootServicio getActivity(Activity activity) {
        // A null activity is not an instance either, so it also gives null.
        return activity instanceof _RootServicio ? (_RootServicio) activity : null;
    }

    /**
     * SHA-1 of the app's signing certificate as colon-separated hex, or null when it has none.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // With no signatures the method returns null instead of throwing.
            if (signatures == null || signatures.length == 0) return null;
            // Only the first signature is hashed.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) hex.append(':');
                // A 20-byte SHA-1 gives 20 uppercase hex pairs joined by 19 colons, 59 characters
                // in all.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}

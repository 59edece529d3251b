// Stand-in for Google Play services (not served by our registries): names an API a client uses.
package com.google.android.gms.common.api;

public class Api {
}

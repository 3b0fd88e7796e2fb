// Stand-in for Google Play services' GoogleApiClient: the signed-in client handed to Games.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}

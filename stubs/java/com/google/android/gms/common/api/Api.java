// Stand-in for Google Play services' Api: names an API to add to a GoogleApiClient. The stand-in
// client connects to nothing, so an Api carries nothing.
package com.google.android.gms.common.api;

public final class Api<O> {
}

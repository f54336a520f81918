// Stand-in for Google Play services' ApiException: a failure carrying a status code
// (4 = sign-in required, 12501 = sign-in cancelled).
package com.google.android.gms.common.api

/**
 * Built from a bare code, not from a Status.
 */
class ApiException(val statusCode: Int) : Exception("$statusCode")

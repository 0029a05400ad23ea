/*
 * Stand-in for Google Play Services' ConnectionResult, which no registry serves as a jar: the
 * outcome of a failed client connection. The location stand-in always connects, so none is made.
 */
package com.google.android.gms.common;

/**
 * Has no members, unlike Play Services.
 */
public class ConnectionResult {
}

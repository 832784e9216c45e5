package com.google.android.libraries.healthdata.internal;

/** Payload of the connection manager's messages 4 and 5. */
public final class ConnectionMessage {}

/*
 * Declares one feature named CLIENT_TELEMETRY at version 1, and a one-element array holding it.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

/** 
 * Constants that represent the client features. 
 */
public abstract class TelemetryConstants {
  public static final Feature clientTelemetry = new Feature("CLIENT_TELEMETRY", 1L);
  
  public static final Feature[] telemetryFeatures = new Feature[] { clientTelemetry };
}

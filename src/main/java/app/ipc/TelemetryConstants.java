package app.ipc;

import z6.d_2;

/** 
 * Constants that represent the client features. 
 */
public abstract class TelemetryConstants {
  public static final d_2 clientTelemetry = new d_2("CLIENT_TELEMETRY", 1L);
  
  /**
   * Lists every client feature; it holds only clientTelemetry.
   */
  public static final d_2[] telemetryFeatures = new d_2[] { clientTelemetry };
}

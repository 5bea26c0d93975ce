// Stand-in for the data transport schedule callback (Google datatransport), which Maven Central does not serve.
package com.google.android.datatransport;

public interface TransportScheduleCallback {
    void onSchedule(Exception exception);
}

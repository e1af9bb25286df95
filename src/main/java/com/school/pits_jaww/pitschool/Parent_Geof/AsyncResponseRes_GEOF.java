/*
 * Callback that receives the server's geofence send result string.
 */
package com.school.pits_jaww.pitschool.Parent_Geof;

public interface AsyncResponseRes_GEOF {
    void processFinish(String output);
}

package com.school.pits_jaww.pitschool.Login;

/**
 * Login_Firebase delivers the server's "success" value, or null on any failure.
 */
public interface AsyncResponseLogin {
    void processFinish(String output);
}

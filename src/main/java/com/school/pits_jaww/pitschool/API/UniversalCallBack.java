/*
 * Contract the request classes use to report completion, success, parse failure and errors.
 */
package com.school.pits_jaww.pitschool.API;

public interface UniversalCallBack {

    public void onFailure(Object response);

    public void onFinish();

    public void onResponse(Object response);

    public void OnError(String error);

}

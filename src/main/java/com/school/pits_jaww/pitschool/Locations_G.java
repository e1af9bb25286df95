/*
 * Runs a background service that connects to the fused location API and keeps the latest reported
 * position. onCreate stores the instance in a static field, builds the API client and schedules
 * the first update request; onStartCommand connects the client once, and onConnected schedules the
 * request again now that the client can accept it. Each update is cached in _lastlocation and
 * passed on to the map screen. Get_Last_Location reads the fused cached fix first and falls back
 * to that cached update.
 */
package com.school.pits_jaww.pitschool;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class Locations_G extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static handle used by getservices; set in onCreate and cleared in onDestroy, so it is null
     * whenever the service is not running.
     */
    public static Locations_G service_instance;
    private Location _lastlocation ;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Guards against repeat start commands, so connect() runs only once per service instance.
     */
    private boolean currentlyProcessingLocation = false;

    @Override
    public void onCreate() {
       service_instance =this;
        startFusedLocation();
        registerRequestUpdate(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!currentlyProcessingLocation) {
            currentlyProcessingLocation = true;
            // fusedlocation api connect
            mGoogleApiClient.connect();

        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this guard again.
        return START_STICKY;
    }


    @Override
    public void onLocationChanged(Location location) {
        _lastlocation=location;
        try {
            // Any exception from the map call is swallowed, so a failure there does not stop the
            // service from taking further updates.
            Map.mapinstance().get_location_current();
        }catch (Exception e ){
        }
    }

    public void startFusedLocation() {
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    public void registerRequestUpdate(final LocationListener listener) {
        // High accuracy with a 10 * 1000 ms interval, so updates are requested about every 10
        // seconds.
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10 * 1000);
        // The handler posts to the looper of the calling thread, here the thread that runs
        // onCreate and onConnected.
        Handler handler = new Handler();
        // Request updates after a short delay, if the client is connected by then; onConnected
        // asks again once it is. A failed request reconnects and retries.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isGoogleApiClientConnected()) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listener);

                    }
                } catch (SecurityException e) {
                    // A permission failure is only logged and not retried, so updates stay off
                    // until another request is made.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isGoogleApiClientConnected()) {
                        mGoogleApiClient.connect();
                    }
                    // Schedules another attempt one second later, and repeats each time the
                    // request throws.
                    registerRequestUpdate(listener);
                }
            }
        }, 1000);
    }

    public boolean isGoogleApiClientConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public Location Get_Last_Location(){
        // Without either the fine or the coarse permission the method returns null and does not
        // query the API.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            return null;
        }
        Location GPS_location =LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // When the fused API has no cached fix, the last update this service received is returned
        // instead; both can be null before any fix arrives.
        if(GPS_location==null){
            GPS_location = _lastlocation;
        }

        return GPS_location;
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        registerRequestUpdate(this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public static Locations_G getservices() {

        return  service_instance;
    }

    @Override
    public void onDestroy() {
        // Updates are removed and the client disconnected only while it is still connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
            stopSelf();
        }
        service_instance = null;
        super.onDestroy();
    }


}

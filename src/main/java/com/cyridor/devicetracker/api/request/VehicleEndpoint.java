package com.cyridor.devicetracker.api.request;

/**
 * Declares no members.
 */
public interface VehicleEndpoint {

}

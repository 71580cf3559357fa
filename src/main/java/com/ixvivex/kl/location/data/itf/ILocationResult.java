/*
 * Read-only view of one location fix: coordinates, heading, a type code, and address parts down to
 * a numeric city code.
 */
package com.ixvivex.kl.location.data.itf;

public interface ILocationResult {

    Double longitude();

    Double latitude();

    int locationType();

    String address();

    String street();

    String city();

    int cityCode();

    String province();

    String nation();

    String area();

    Float direction();
}

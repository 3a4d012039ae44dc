package com.evremex.systems.rentcafe.resident.pinnacle.classes;

/**
 * The secure connection to the resident server failed its certificate check.
 */
public class RentCafeCertificateException extends Exception {
    public RentCafeCertificateException(Throwable cause) {
        super(cause);
    }
}

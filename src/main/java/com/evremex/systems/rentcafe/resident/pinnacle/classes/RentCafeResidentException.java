package com.evremex.systems.rentcafe.resident.pinnacle.classes;

/**
 * The resident server answered with an error message meant for the user.
 */
public class RentCafeResidentException extends Exception {
    public RentCafeResidentException(String message) {
        super(message);
    }
}

/*
 * Wraps one service reply for the screens. success holds the service's own status text, such as
 * "OK" or "ZERO_RESULTS", or "-1" when the reply could not be parsed, and message holds the
 * service's explanation.
 */
package com.tordera.atmfinder.dto;

import java.util.ArrayList;

/**
 * The outcome of a web-service call: the service status (or "-1" for a local failure), a message, and the
 * places or the place found.
 */
public class ResultDTO {

    private String success;
    private String message;
    /**
     * Filled by the list and geocoding calls; it is empty, not null, when the service found
     * nothing.
     */
    private ArrayList<AddressDTO> addressList;
    /**
     * Filled by the detail call with its single place.
     */
    private AddressDTO addressDTO;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<AddressDTO> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<AddressDTO> addressList) {
        this.addressList = addressList;
    }

    public AddressDTO getAddressDTO() {
        return addressDTO;
    }

    public void setAddressDTO(AddressDTO addressDTO) {
        this.addressDTO = addressDTO;
    }
}

/*
 * Carries one place, or one ad row in a list, from the service parsers to the screens. The parsers
 * fill whichever fields a reply holds and leave the rest null. List replies give the short address
 * and the detail reference, while detail and geocoding replies give formattedAddress, so a reader
 * must pick the field that matches the call. Coordinates are kept as strings, exactly as parsed.
 */
package com.tordera.atmfinder.dto;

/**
 * One place from the places or geocoding services. A type of 1 marks an ad row in a list, not a place.
 */
public class AddressDTO {

    /**
     * Defaults to 0, which marks a place; only rows set to 1 are ads.
     */
    private int type;
    private String success;
    private String message;
    private String id;
    private String placeId;
    /**
     * The key passed to the detail lookup to fetch this place's full record, such as its phone
     * number and website.
     */
    private String reference;
    private String markerId;
    private String name;
    private String address;
    /**
     * The full address from detail and geocoding replies, as against the shorter address that a
     * list reply gives.
     */
    private String formattedAddress;
    /**
     * Null when the place's record has no phone number, which hides the phone card on the detail
     * screen.
     */
    private String phoneNo;
    private String website;
    private String icon;
    /**
     * Stored as text, so a parsed 1.5 is kept as "1.5" and must be parsed again before any
     * arithmetic.
     */
    private String latitude;
    private String longitude;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}

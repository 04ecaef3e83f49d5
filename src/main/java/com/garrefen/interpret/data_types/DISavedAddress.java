/*
 * Mutable record of a saved address, holding its DIAddressType category, a title and a
 * description, all set by the constructor.
 */
package com.garrefen.interpret.data_types;

public class DISavedAddress {
    public DIAddressType addressType;
    public String addressTitle;
    public String addressDescription;

    public DISavedAddress(DIAddressType addressType, String addressTitle, String addressDescription) {
        this.addressType = addressType;
        this.addressTitle = addressTitle;
        this.addressDescription = addressDescription;
    }
}

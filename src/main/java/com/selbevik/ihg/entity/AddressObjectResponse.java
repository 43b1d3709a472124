/*
 * Response carrying a list of AddressObject entries as its body; success and message come from the
 * Response base class.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class AddressObjectResponse extends Response{
    private List<AddressObject> body;

    public List<AddressObject> getBody() {
        return body;
    }

    public void setBody(List<AddressObject> body) {
        this.body = body;
    }
}

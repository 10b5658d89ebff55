/*
 * Discount card data taken from one JSON object: id, owner, phone, card number and discount kept
 * as strings, plus a CardType resolved from an integer code. The constructor reads all six values,
 * and each can be replaced afterwards through its setter. The class has no way to write itself
 * back out.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountCardResponse {
    private static final String JSON_ID = "id";
    private static final String JSON_OWNER = "owner";
    private static final String JSON_PHONE = "phone";
    private static final String JSON_CARD_NUM = "cardNum";
    private static final String JSON_DISCOUNT = "discount";
    private static final String JSON_TYPE = "type";

    private String _id;
    private String _owner;
    private String _phone;
    private String _decryptedCardNumber;
    private String _discount;
    private CardType _type;

    /**
     * Every key is required; getString and getInt throw JSONException when one is missing.
     */
    public DiscountCardResponse(JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _owner = json.getString(JSON_OWNER);
        _phone = json.getString(JSON_PHONE);
        _decryptedCardNumber = json.getString(JSON_CARD_NUM);
        // The discount stays as text; nothing here parses it as a number.
        _discount = json.getString(JSON_DISCOUNT);
        // The integer under "type" is mapped to a CardType by CardType.get.
        _type = CardType.get(json.getInt(JSON_TYPE));
    }

    public String getId() {
        return _id;
    }
    public void setId(String id) {
        this._id = id;
    }

    public String getOwner() {
        return _owner;
    }
    public void setOwner(String owner) {
        this._owner = owner;
    }

    public String getPhone() {
        return _phone;
    }
    public void setPhone(String phone) {
        this._phone = phone;
    }

    public String getDecryptedCardNumber() {
        return _decryptedCardNumber;
    }
    public void setDecryptedCardNumber(String decryptedCardNumber) {
        this._decryptedCardNumber = decryptedCardNumber;
    }

    public String getDiscount() {
        return _discount;
    }
    public void setDiscount(String discount) {
        this._discount = discount;
    }

    public CardType getType() {
        return _type;
    }

    public void setType(CardType type) {
        this._type = type;
    }
}

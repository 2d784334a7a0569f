/*
 * Holds one card row as the card list gives it, with Gson mapping its snake_case JSON keys, and
 * lets it move between screens as a Parcelable. The addCard flag marks the row that stands for
 * adding a card. Because it is transient, Gson never reads or writes it, so it is only set by
 * setAddCard, the copy constructor or a parcel.
 */
package com.renvero.yapsdk.yap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A saved card from the card list (number masked), or the "add card" row. */
public class Card extends HeaderListData implements Parcelable {
    @SerializedName("card_id")
    private String cardId;
    @SerializedName("card_no")
    private String cardNo;
    @SerializedName("holder_name")
    private String holderName;
    @SerializedName("expiry_month")
    private String expiryMonth;
    @SerializedName("expiry_year")
    private String expiryYear;
    @SerializedName("brand")
    private String brand;
    @SerializedName("name")
    private String name;
    private transient boolean addCard;

    public Card() {
    }

    /**
     * Copies field by field, the addCard flag included, so the copy can take setName or setAddCard
     * without changing the source.
     */
    public Card(Card c) {
        cardId = c.cardId;
        cardNo = c.cardNo;
        holderName = c.holderName;
        expiryMonth = c.expiryMonth;
        expiryYear = c.expiryYear;
        brand = c.brand;
        name = c.name;
        addCard = c.addCard;
    }

    public String getCardId() { return cardId; }
    public String getCardNo() { return cardNo; }
    public String getHolderName() { return holderName; }
    public String getExpiryMonth() { return expiryMonth; }
    public String getExpiryYear() { return expiryYear; }
    public String getBrand() { return brand; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isAddCard() { return addCard; }
    public void setAddCard(boolean addCard) { this.addCard = addCard; }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field has to go into both at the
     * same place.
     */
    protected Card(Parcel in) {
        cardId = in.readString();
        cardNo = in.readString();
        holderName = in.readString();
        expiryMonth = in.readString();
        expiryYear = in.readString();
        brand = in.readString();
        name = in.readString();
        addCard = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(cardNo);
        dest.writeString(holderName);
        dest.writeString(expiryMonth);
        dest.writeString(expiryYear);
        dest.writeString(brand);
        dest.writeString(name);
        // The flag travels as an int, 1 or 0, which the reading constructor turns back into a
        // boolean with != 0.
        dest.writeInt(addCard ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}

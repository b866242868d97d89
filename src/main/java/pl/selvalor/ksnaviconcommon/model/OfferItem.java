/*
 * Single line of an offer: the offered item by GUID, by id and optionally as a loaded Item, plus
 * price, VAT GUID, position, preferential flag, description and validity start. getOfferItemByItem
 * finds a line in a list by item GUID, and setItem fills itemGuid from the attached Item only
 * while itemGuid is still empty.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

/**
 * Klasa dla obiektu OfferItem.
 */
public class OfferItem extends NVCObjectBase {
	private Item item;
	private String description;
	private String itemGuid;
	private String offerGuid;
	private String vatGuid;
    private Date validFromDateTime;
   	private int itemId;
	private int position;
	private boolean isPreferential;
    /**
     * Cena bazowa
     */
    private double price;
	
	/**
	 * Metoda wyszukuje w liscie obiekt <code>OfferItem</code> o podanym GUID indeksu <code>itemGuid</code>
	 * @param offerItems lista pozycji oferty
	 * @param itemGuid GUID indeksu
	 * @return znaleziona pozycja lub null
	 */
	public static OfferItem getOfferItemByItem(List<OfferItem> offerItems, String itemGuid) {
		// A null or empty itemGuid returns null without scanning. Otherwise the first line whose
		// itemGuid matches exactly, case included, is returned, and later duplicates are ignored.
		// offerItems must be non-null.
		if (!TextUtils.isEmpty(itemGuid)){
			for (OfferItem oi : offerItems){
				if (itemGuid.equals(oi.getItemGuid())){
					return oi;
				}
			}
		}
		
		return null;
	}

    public Date getValidFromDateTime() {
        return validFromDateTime;
    }

    public void setValidFromDateTime(Date validFromDateTime) {
        this.validFromDateTime = validFromDateTime;
    }

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItemGuid() {
		return itemGuid;
	}

	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	}

	public String getOfferGuid() {
		return offerGuid;
	}

	public void setOfferGuid(String offerGuid) {
		this.offerGuid = offerGuid;
	}

	public String getVatGuid() {
		return vatGuid;
	}

	public void setVatGuid(String vatGuid) {
		this.vatGuid = vatGuid;
	}

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPreferential() {
        return isPreferential;
    }

    public void setPreferential(boolean isPreferential) {
        this.isPreferential = isPreferential;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
		// An itemGuid that is already set is kept even if it differs from the new item's GUID, and
		// a null item leaves it unchanged; itemId is never derived here.
		if (TextUtils.isEmpty(this.itemGuid) && item != null)
			this.itemGuid = item.getGuid();
	}
}

/*
 * Holds one property item as plain strings, each with a getter and setter that store and return it
 * unchanged, with no parsing or checks.
 */
package com.telralin;

import java.io.Serializable;

/**
 * One item of the property lists, as the backend lists it. It goes to AddDetail in the "g1"
 * extra, so it is Serializable.
 */
public class ListDescModel implements Serializable {
	/**
	 * Fixed, so a serialized item reads back as the same class version when it is passed in an
	 * Intent.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Prices and tax are text as shown or sent, not numbers; a field that is never set stays null.
	 */
	private String id, desc, tax, newprice, imagePath, price, priceEdit, propertyType,
			ownerShip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getNewprice() {
		return newprice;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** The price shown on the row, with its "$". */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/** The price as entered, before tax, for the edit form. */
	public String getPriceEdit() {
		return priceEdit;
	}

	public void setPriceEdit(String priceEdit) {
		this.priceEdit = priceEdit;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getOwnerShip() {
		return ownerShip;
	}

	public void setOwnerShip(String ownerShip) {
		this.ownerShip = ownerShip;
	}
}

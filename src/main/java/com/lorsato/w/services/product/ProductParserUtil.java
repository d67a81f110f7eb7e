/*
 * Builds DealModel and ProductModel objects from arrays of string fields. Each value is read from
 * a fixed position, and numbers are parsed with the standard Java parse methods.
 */
package com.lorsato.w.services.product;

import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductModel;

public class ProductParserUtil {
	/**
	 * Needs at least nine entries. A short array throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric entry throws NumberFormatException.
	 */
	public static DealModel parseDeal(String[] data) {
		long id = Long.parseLong(data[0]);
		long productID = Long.parseLong(data[1]);
		int series = Integer.parseInt(data[2]);
		float price = Float.parseFloat(data[3]);
		int quantity = Integer.parseInt(data[4]);
		long beginTime = Long.parseLong(data[5]);
		long endTime = Long.parseLong(data[6]);
		long closeTime = Long.parseLong(data[7]);
		int state = Integer.parseInt(data[8]);
		return new DealModel(id, productID, series, price, quantity, beginTime,
				endTime, closeTime, state);
	}

	/**
	 * Reads positions 0 to 7 and 9 but not 8, so the array needs at least ten entries.
	 */
	public static ProductModel parseProduct(String[] data) {
		long id = Long.parseLong(data[0]);
		long regionID = Long.parseLong(data[1]);
		long captainID = Long.parseLong(data[2]);
		long categoryID = Long.parseLong(data[3]);
		String title = data[4];
		int version = Integer.parseInt(data[5]);
		String freeShippingRegion = data[6];
		String refundPolicy = data[7];
		int memberCount = Integer.parseInt(data[9]);
		ProductModel model = new ProductModel(id, regionID, captainID,
				categoryID, title, null, version, freeShippingRegion,
				refundPolicy);
		model.setMemberCount(memberCount);
		return model;
	}
}

/*
 * Holds a device's five identifying strings as an immutable, serializable value. Only the product
 * class has a getter, and toString prints all five in constructor order.
 */
package com.ys.acs.tr069.struct;

import java.io.Serializable;

/**
 * The DeviceId of an Inform.
 */
public class DeviceIdStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String manufacturer;
	private final String oui;
	private final String productClass;
	private final String serialNumber;
	private final String mac;

	public DeviceIdStruct(String manufacturer, String oui, String productClass, String serialNumber, String mac) {
		this.manufacturer = manufacturer;
		this.oui = oui;
		this.productClass = productClass;
		this.serialNumber = serialNumber;
		this.mac = mac;
	}

	public String getProductClass() {
		return productClass;
	}

	@Override
	public String toString() {
		// Null fields print as the text null.
		return "DeviceIdStruct{" + manufacturer + ", " + oui + ", " + productClass + ", " + serialNumber + ", " + mac + "}";
	}
}

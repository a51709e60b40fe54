/*
 * Plain holder pairing an alipayResult string with a placeOrderResult JSON object; each setter
 * stores the given reference as is and each getter returns it, with no checks.
 */
package com.weltavel.drive.entity;

import org.json.JSONObject;

public class PayMessage {

	
	private String alipayResult;
	private JSONObject placeOrderResult;
	
	public String getAlipayResult() {
		return alipayResult;
	}
	public void setAlipayResult(String alipayResult) {
		this.alipayResult = alipayResult;
	}
	public JSONObject getPlaceOrderResult() {
		return placeOrderResult;
	}
	public void setPlaceOrderResult(JSONObject placeOrderResult) {
		this.placeOrderResult = placeOrderResult;
	}
	
	
}

package com.obtenix.product.selectserver.licensecheck;

/**
 * A CheckOutRequest represents a license that can be checked out.
 *
 */

public class CheckOutRequest extends Request {
	CheckOutRequest( String feature, String product, String term) {
		super( feature, product, term);
	}
	
	/**
	 * Empty request whose fields parse fills in from the response key/value pairs.
	 */
	CheckOutRequest() {
		this( null, null, null);
	}
}

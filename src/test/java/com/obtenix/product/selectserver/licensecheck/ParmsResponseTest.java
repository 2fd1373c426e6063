/*
 * Checks how licence-check response strings become request objects. Each response constructor
 * splits its text at its own delimiter, "$CI" or "$CO", and adds one request per segment to the
 * vector it is given. Keys are read through parse(). getParms() and toString() turn a request back
 * into quoted KEY="value" pairs.
 */
package com.obtenix.product.selectserver.licensecheck;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class ParmsResponseTest
{
    @Test
    public void checkInResponseGivesOneRequestPerDelimiter()
    {
        Vector requests = new Vector();
        // The first segment covers a quoted value with a space, a quoted value containing '=', the
        // unknown key COLOR, and LIFETIME=-30.
        new CheckInParmsResponse("$CI FEATURE=\"Net Tools\" PRODUCT=p1 TERM=\"a=b\" COLOR=red CHECKOUTID=42 LIFETIME=-30"
                                 + " $CI FEATURE=f2", requests);

        assertEquals(2, requests.size());
        CheckInRequest first = (CheckInRequest)requests.elementAt(0);
        assertEquals("Net Tools", first.getFeature());
        assertEquals("p1", first.getProduct());
        assertEquals("a=b", first.getTerm());
        assertEquals("42", first.getCheckOutId());
        // The lifetime is read without its minus sign.
        assertEquals("30", first.getLifeTime());
        CheckInRequest second = (CheckInRequest)requests.elementAt(1);
        assertEquals("f2", second.getFeature());
        // A segment without CHECKOUTID leaves it null.
        assertNull(second.getCheckOutId());
    }

    @Test
    public void checkOutResponseReadsOnlyItsDelimiter()
    {
        Vector requests = new Vector();
        // A segment that holds only some fields still gives a request.
        new CheckOutParmsResponse("$CO FEATURE=f PRODUCT=p $CO TERM=t", requests);

        assertEquals(2, requests.size());
        assertEquals("p", ((CheckOutRequest)requests.elementAt(0)).getProduct());
        assertEquals("t", ((CheckOutRequest)requests.elementAt(1)).getTerm());

        requests.clear();
        // The check-out parser ignores "$CI" segments, so nothing is added.
        new CheckOutParmsResponse("$CI FEATURE=f", requests);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void parseStripsQuotesAndLeavesUnknownKeys()
    {
        CheckOutRequest out = new CheckOutRequest();
        assertTrue(out.parse("FEATURE", "\"abc\""));
        assertEquals("abc", out.getFeature());
        // parse returns false for a key the request type does not have; only check-in requests
        // know CHECKOUTID.
        assertFalse(out.parse("CHECKOUTID", "1"));
        assertTrue(new CheckInRequest().parse("CHECKOUTID", "1"));
    }

    @Test
    public void parmsQuoteEachSetField()
    {
        CheckInRequest in = new CheckInRequest("f", null, "t", "42", "30");
        // Unset fields are left out, and each pair ends with a space; getParms leaves out
        // LIFETIME, while toString adds it.
        assertEquals("FEATURE=\"f\" TERM=\"t\" CHECKOUTID=\"42\" ", in.getParms());
        assertEquals("FEATURE=\"f\" TERM=\"t\" CHECKOUTID=\"42\" LIFETIME=\"30\" ", in.toString());
        assertEquals("FEATURE=\"f\" PRODUCT=\"p\" ", new CheckOutRequest("f", "p", null).getParms());
    }
}

/*
 * Checks that SetefiMPos builds the intent for the external payment app and parses its result
 * bundle, without starting any activity.
 */
package com.belsaro.mdc.android.advancedfeatures.payment;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;

@RunWith(RobolectricTestRunner.class)
public class SetefiMPosTest {

	@Test
	public void paymentIntentAndResultParsing() {
		SetefiMPos pos = new SetefiMPos(RuntimeEnvironment.getApplication());
		Intent intent = pos.getIntent(12.5);
		assertEquals("com.setefi.pos.external.pay", intent.getAction());
		// The amount 12.5 is sent as the string "12.50", with two decimals.
		assertEquals("12.50", intent.getStringExtra("com.setefi.pos.external.pay.amount"));
		assertEquals(500, intent.getIntExtra("com.setefi.pos.external.pay.function", 0));

		assertEquals(SetefiMPos.PAYMENT_RESULT_CODE_UNSET, pos.getPaymentResultCode());
		Bundle result = new Bundle();
		result.putInt("result", SetefiMPos.PAYMENT_RESULT_CODE_OK);
		result.putString("auth", null);
		// A null extra is read back as "", and the integer result 190 appears in the extras list
		// as the string "190".
		pos.parseActivityResul(result);
		assertEquals(190, pos.getPaymentResultCode());
		assertEquals("", pos.getPaymentResultExtrasList().get("auth"));
		assertEquals("190", pos.getPaymentResultExtrasList().get("result"));
		// a result without a code is not a success
		pos.parseActivityResul(new Bundle());
		// A bundle with no "result" key gives the code -1.
		assertEquals(-1, pos.getPaymentResultCode());
	}
}

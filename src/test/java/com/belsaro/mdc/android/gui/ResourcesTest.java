package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void fixedIdsOfTheMuPdfResourcesReadBack() {
		assertEquals("Yes", RuntimeEnvironment.getApplication().getString(com.artifex.mupdfdemo.R.string.yes));
	}
}

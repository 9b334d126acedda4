package com.ibm.recordgen;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the messages the generators print, read from com/ibm/recordgen/messages.properties.
 */
public class Messages {
	static final String COPYRIGHT = "Copyright Example Corp. All Rights Reserved."; //$NON-NLS-1$

	private static final String BUNDLE_NAME = "com.ibm.recordgen.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key missing from the bundle comes back as !key!.
	 */
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

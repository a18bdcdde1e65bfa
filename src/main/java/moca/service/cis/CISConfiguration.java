/*
 * Looks up CIS settings by key in the cis resource bundle, which is loaded once when the class
 * initializes.
 */
package moca.service.cis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CISConfiguration {

	private static final String BUNDLE_NAME = "cis";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private CISConfiguration() {

	}

	public static String getString(String key) throws MissingResourceException {

		return RESOURCE_BUNDLE.getString(key);

	}
}

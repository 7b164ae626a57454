// Stand-in for the Sweet Pricing SDK's user traits: named values about the user.
package com.sweetpricing.dynamicpricing;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {
}

/*
 * Builds the request settings both ad types share: placement key, server URL and a targeting
 * object. Callers add their own entries to the returned map.
 */
package com.dradero.epom_unity_bridge;

import com.nordenor.android.sdk.type.Gender;
import com.nordenor.android.sdk.type.ParamsType;
import com.nordenor.android.sdk.type.TargetingParams;

import java.util.HashMap;

public class Utils {
    public static HashMap<ParamsType, Object> formStandardParams(
            String adPlacementKey,
            String adServerUrl,
            boolean isChildrenDirected,
            boolean isFamilyDirected,
            Integer age,
            String gender
    ) {
        TargetingParams targetingParams = new TargetingParams();
        targetingParams.setForFamily(isFamilyDirected);
        targetingParams.setForChildren(isChildrenDirected);
        // A null age or gender leaves that targeting field unset.
        if (age != null) targetingParams.setAge(age);
        if (gender != null) {
            // Only the exact lowercase strings "female" and "male" match, so a value such as
            // "Male" or "other" also leaves gender unset.
            switch (gender) {
                case "female":
                    targetingParams.setGender(Gender.FEMALE);
                    break;
                case "male":
                    targetingParams.setGender(Gender.MALE);
                    break;
            }
        }

        // Each call builds a new map, so Banner and Interstitial can add their own entries without
        // affecting each other.
        HashMap<ParamsType, Object> configParams = new HashMap<>();
        configParams.put(ParamsType.AD_PLACEMENT_KEY, adPlacementKey);
        configParams.put(ParamsType.AD_SERVER_URL, adServerUrl);
        configParams.put(ParamsType.TARGETING_PARAMS, targetingParams);
        return configParams;
    }
}

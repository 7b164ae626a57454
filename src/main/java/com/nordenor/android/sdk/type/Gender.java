/*
 * Gender values an app can set in TargetingParams.
 */
package com.nordenor.android.sdk.type;

public enum Gender {
    MALE,
    FEMALE
}

/*
 * Replacement of the outside app-lock library com.msg.lck: its constants. The lock type is stored
 * by its ordinal (PreferenceSettingUtils.getLockType).
 */
package com.msg.lck;

public class Constant {
    public enum LOCK_TYPE {
        PATTERN, PIN
    }
}

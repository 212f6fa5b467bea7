/*
 * Replacement of the outside app-lock library com.msg.lck: enums passed by ordinal in intent
 * extras. SET_PWD_FROM tells a lock screen where a password (re)set started.
 */
package com.msg.lck.protocol;

public class EnumType {
    public enum SET_PWD_FROM {
        FROME_NORAML, FROM_OUT_RESET, FROM_INNER_RESET
    }
}

/*
 * Holds ModeFlags, which keeps the mode number it is given and sets isThreeMode for 3 or isOneMode
 * for 1; any other value leaves both false.
 */
package com.lorvono.ui;

public class Modes {
    public static class ModeFlags {
        public boolean isThreeMode = false;
        public boolean isOneMode = false;
        public int mode;
        public ModeFlags(int mode) {
            this.mode = mode;
            if(mode == 3) {
                this.isThreeMode = true;
            } else if(mode == 1) {
                this.isOneMode = true;
            }
        }
    }

}

/*
 * Three wallet modes, each tied to a fixed int code from 0 to 2 that getValue returns.
 */
package me.core.app.im.mvp.modules.point.util;

public enum WalletType {
        CLOSE(0), TOKEN(1), POINT(2);
        private final int value;

        WalletType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

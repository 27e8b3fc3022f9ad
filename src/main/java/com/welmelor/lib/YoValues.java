package com.welmelor.lib;

import com.welmelor.lib.util.YoInt;

/**
 * 변하지 않는 값들을 구체적으로 나눠서 모아두는 클래스이다.<br>
 */
public final class YoValues {
        public interface Wallet{
            interface CashOption{
                /**
                 * These values are kept as YoInt objects rather than as plain int constants.
                 */
                YoInt REDUCE = new YoInt(1345);
                YoInt MODIFY = new YoInt(7641);
            }
        }
}

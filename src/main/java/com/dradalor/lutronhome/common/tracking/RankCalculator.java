/*
 * Turns a use count and a day value into a rank: uses times (days + 1) squared divided by 14,
 * rounded half-up to six places.
 */
package com.dradalor.lutronhome.common.tracking;

import java.math.BigDecimal;

public class RankCalculator {

    private static final BigDecimal dayDecayRate = BigDecimal.valueOf(1.0 / 14.0);

    public static double calculateRank(final int interactions, final int days) {
        BigDecimal intInteractions = new BigDecimal(interactions);
        BigDecimal intDays = new BigDecimal(days);
        // Example: 3 uses and 1 day give 3 * 4 / 14, which rounds to 0.857143.
        BigDecimal rank = intInteractions.multiply((intDays.add(BigDecimal.valueOf(1.0))).pow(2).multiply(dayDecayRate));
        rank = rank.setScale(6, BigDecimal.ROUND_HALF_UP);
        return rank.doubleValue();
    }
}

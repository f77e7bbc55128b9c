/*
 * Formats an amount string with two decimals, giving "0.00" for null, empty or non-numeric input.
 */
package com.mimefen.baseframework.util;

import java.math.BigDecimal;

/**
 * 价钱处理工具类
 */

public class MoneyUtils {


    /**
     * 格式化金额保留小数点后两位小数
     * @param moneyString 金额
     */
    public static String formatMoney(String moneyString) {
        if (moneyString == null || moneyString.length() <= 0) {
            return "0.00";
        }

        try {
            //测试moneyString是否是有效的数字
            Double.parseDouble(moneyString);
        } catch (NumberFormatException e) {
            return "0.00";
        }

        //保留金额两位小数
        try {
            // Rounds half-up to two places, so "3.145" becomes 3.15 and prints "3.15". Text that
            // Double accepts but BigDecimal rejects, such as "NaN", ends in the catch.
            double moneyDouble = new BigDecimal(moneyString).divide(new BigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.2f", moneyDouble);
        } catch (Exception e) {
            return "0.00";
        }
    }

}

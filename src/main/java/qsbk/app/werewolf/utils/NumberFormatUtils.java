/*
 * Formats counts for display: values of at least 1000 become thousands with one decimal and a "k"
 * suffix, either rounded or truncated, and smaller or negative values are printed unchanged.
 */
package qsbk.app.werewolf.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    /**
     * DecimalFormat rounds half-even by default, so 1260 gives 1.26 and then "1.3k", and 1000
     * gives "1.0k".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
    private static final String[] THREDHOLD_DESCRIPTION = { "k" };
    private static final double[] THREDHOLD = { 1000 };
    
    public static String formatRounded(int num) {
        String result = String.valueOf(num);
        int thredholdCount = THREDHOLD.length;
        for (int i = 0; i < thredholdCount; i++) {
            double checkNum;
            // With one threshold, i is always the last index, so only the else branch runs and
            // checkNum is num itself.
            if (i != thredholdCount - 1) {
                checkNum = num + THREDHOLD[i] / 200;
            } else {
                checkNum = num;
            }
            if (checkNum >= THREDHOLD[i]) {
                double newNum = checkNum / THREDHOLD[i];
                result = DECIMAL_FORMAT.format(newNum) + THREDHOLD_DESCRIPTION[i];
                break;
            }
        }
        return result;
    }
    
    
    public static String formatRoundedDown(int num){
        String result = String.valueOf(num);
        int thredholdCount = THREDHOLD.length;
        for(int i=0;i<thredholdCount;i++){
            if(num>=THREDHOLD[i]){
                double newNum = num/THREDHOLD[i];
                // ROUND_DOWN truncates, so 1260 gives "1.2k" where formatRounded gives "1.3k".
                result = BigDecimal.valueOf(newNum).setScale(1, BigDecimal.ROUND_DOWN)+THREDHOLD_DESCRIPTION[i];
                break;
            }
        }
        
        return result;
    }
}

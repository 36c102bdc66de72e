package qsbk.app.werewolf.ui.login.countrycodepicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country table: ISO code and dial code, names from the system locale in Chinese. Flags are
 * drawables named flag_ plus the lower-case ISO code.
 */
public class CountryTable {

    private static final String COUNTRIES = "CN86 HK852 MO853 TW886 US1 CA1 GB44 FR33 DE49 IT39 ES34 PT351 NL31 BE32 CH41 AT43 "
            + "IE353 SE46 NO47 DK45 FI358 IS354 PL48 CZ420 SK421 HU36 RO40 BG359 GR30 TR90 RU7 UA380 BY375 KZ7 UZ998 "
            + "JP81 KR82 KP850 MN976 SG65 MY60 TH66 VN84 PH63 ID62 MM95 KH855 LA856 BN673 IN91 PK92 BD880 LK94 NP977 "
            + "AE971 SA966 QA974 KW965 BH973 OM968 IL972 JO962 LB961 IR98 IQ964 EG20 MA212 DZ213 TN216 NG234 GH233 "
            + "KE254 ET251 TZ255 ZA27 AU61 NZ64 FJ679 MX52 BR55 AR54 CL56 CO57 PE51 VE58 CU53";

    private static List<String[]> sCountries;

    /**
     * Each entry is {name, ISO code, dial code}.
     */
    static synchronized List<String[]> getCountries() {
        if (sCountries == null) {
            sCountries = new ArrayList<>();
            for (String entry : COUNTRIES.split(" ")) {
                String code = entry.substring(0, 2);
                sCountries.add(new String[]{new Locale("", code).getDisplayCountry(Locale.SIMPLIFIED_CHINESE), code, entry.substring(2)});
            }
        }
        return sCountries;
    }

    /**
     * The flag of the first country with this dial code, or -1 when there is none.
     */
    public static int getCountryDrawableId(Context context, String dialCode) {
        for (String[] country : getCountries()) {
            if (country[2].equals(dialCode)) {
                int id = context.getResources().getIdentifier("flag_" + country[1].toLowerCase(Locale.US), "drawable", context.getPackageName());
                return id != 0 ? id : -1;
            }
        }
        return -1;
    }

    public static synchronized void clear() {
        sCountries = null;
    }
}

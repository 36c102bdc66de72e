package qsbk.app.werewolf.ui.login.countrycodepicker;

/**
 * Called with the country picked in CountryPicker.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode);
}

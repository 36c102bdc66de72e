/*
 * Tests the phone sign-in panel under Robolectric. Each test launches the app, opens the phone
 * panel, types numbers and reads the last toast after each request. The numbers check the
 * validation messages, the enabled state of the get-code button, the country picker's effect on
 * the length rule, and the code step that a valid number opens. The server side is asked for the
 * SMS code it issued, so two requests can be told apart.
 */
package qsbk.app.werewolf.ui.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.werewolf.AppTest;
import qsbk.app.werewolf.ui.login.countrycodepicker.CountryPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone panel's rules: checkPhone, the country code, the countdown and the code step. */
public class LoginActivityTest extends AppTest {

    private void phonePanel() {
        grantCameraAndMicrophone();
        phone.launch().settle(4000).tap("phone_login");
    }

    /** Asks for a code for the number; answers the toast it gives (toasts queue, so each gets its time). */
    private String askCode(String number) {
        // The three-second settle lets any earlier toast pass, so the latest toast belongs to this
        // request.
        phone.type("telephone_number", number).tap("get_verify_code").settle(3000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checkPhoneShowsTheFirstBrokenRuleAndTheLengthRuleIsChinaOnly() {
        phonePanel();
        phone.type("telephone_number", "1380000000");
        assertFalse(phone.find("get_verify_code").isEnabled());
        phone.type("telephone_number", "13800000000");
        assertTrue(phone.find("get_verify_code").isEnabled());
        // Each number breaks a different rule, and its own message is expected. None of them
        // reaches the code step.
        assertEquals("请输入手机号", askCode(""));
        assertEquals("手机号不能为空", askCode("138 0000 01"));
        assertEquals("手机号长度不正确", askCode("1380000000"));
        assertEquals("手机号格式不正确", askCode("1380000000a"));
        assertNull(phone.find("verify_code_string"));

        // The picker's first child is its search field and its second child is its list. Typing
        // 852 filters the list, and its first row is clicked.
        phone.tap("country_icon");
        for (Fragment fragment : ((FragmentActivity) phone.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CountryPicker) {
                ViewGroup picker = (ViewGroup) fragment.getView();
                ((TextView) picker.getChildAt(0)).setText("852");
                phone.settle(500);
                shadowOf((ListView) picker.getChildAt(1)).performItemClick(0);
            }
        }
        phone.settle(500);
        phone.type("telephone_number", "91234567");
        assertTrue("shorter numbers outside China", phone.find("get_verify_code").isEnabled());
        assertEquals("验证码已发送", askCode("91234567"));
        // The code step shows the number without a country prefix.
        assertEquals("91234567", ((TextView) phone.find("verify_code_tip")).getText().toString());
    }

    @Test
    public void getCodeAgainSendsANewCodeAndBackKeepsTheNumber() {
        phonePanel();
        phone.type("telephone_number", "13800000002").tap("get_verify_code").settle(3000);
        // server.smsCode returns the code last issued for the number. A different value after
        // get-again proves that a new code was sent.
        String first = server.smsCode("13800000002");
        phone.tap("get_verify_code_again").settle(3000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertNotEquals(first, server.smsCode("13800000002"));
        // Going back to the number step drops the code field but keeps the typed number.
        phone.tap("back_to_telephone");
        assertNull(phone.find("verify_code_string"));
        assertEquals("13800000002", ((TextView) phone.find("telephone_number")).getText().toString());
    }
}

/*
 * Provides simple length and prefix checks for form fields, plus a random six-digit code. Each
 * check is independent and returns a boolean. Every check calls methods on its argument, so each
 * needs a non-null string.
 */
package quabelia.city.driver.utils;

import android.util.Patterns;

import java.security.SecureRandom;

public class Validation {

    public static boolean mobile(String number) {
        boolean bValidation = false;
        // Requires at least 10 characters whose first character is 6, 7, 8 or 9. The remaining
        // characters are not checked to be digits.
        if (number.length() > 9) {
            String[] arr = {"6", "7", "8", "9"};
            for (int i = 0; i < arr.length; i++) {
                if (number.startsWith(arr[i])) {
                    bValidation = true;
                    break;
                }
            }
        }
        return bValidation;
    }

    public static boolean email(String email) {
        return email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean password(String password) {
        // Passwords need at least 6 characters, while pins and names need at least 4.
        return password.length() > 5;
    }

    public static boolean pin(String pin) {
        return pin.length() > 3;
    }

    public static boolean name(String name) {
        return name.length() > 3;
    }

    public static String generateOTP() {
        SecureRandom random = new SecureRandom();
        // nextInt(999999) gives 0 to 999998, and %06d pads it to six digits, so 42 becomes
        // "000042".
        int number = random.nextInt(999999);
        return String.format("%06d", number);
    }


}

package kyc.aadhaar

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AadhaarValidatorTest {
    @Test
    fun acceptsTwelveDigitsWithTheirVerhoeffCheckDigit() {
        assertTrue(AadhaarValidator.isValid("234123412346"))
    }

    @Test
    fun refusesAWrongCheckDigitALeadingOneAndWrongLengths() {
        assertFalse(AadhaarValidator.isValid("234123412347"))
        assertFalse(AadhaarValidator.isValid("134123412346"))
        assertFalse(AadhaarValidator.isValid("23412341234"))
        assertFalse(AadhaarValidator.isValid("23412341234a"))
    }
}

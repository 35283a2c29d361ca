/*
 * Maps named data elements to their tag bytes and to one of nine value formats, and turns an
 * EmvValue into display text according to that format. Each constant is built once with a byte
 * array and an EmvFormat. getTag hands out those bytes. formatValue picks a conversion from the
 * format alone and reads the value's raw bytes or string through EmvValue, then converts them with
 * BcdCodec, HexUtils or TextUtils. The tag arrays are the only state the constants hold. Any
 * Exception raised during formatting is logged and a fallback string is returned instead of the
 * error reaching the caller.
 */
package com.talvivan.lib.creditcard.aid;

import android.text.TextUtils;
import android.util.Log;

import com.talvivan.lib.creditcard.emv.utils.BcdCodec;
import com.talvivan.lib.creditcard.emv.utils.EmvValue;
import com.talvivan.lib.util.HexUtils;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting a constant in the
 * middle shifts the ordinal of every constant after it; anything that stores ordinals would then
 * read different constants.
 */
public enum EmvTag {

    /**
     * Each constant passes a one- or two-byte tag array and the format formatValue will use; the
     * array is the only link between a constant and encoded data, so editing it changes which
     * element the constant stands for.
     */
    EMV_ACQUIRER_IDENTIFIER                                      (new byte[]{(byte) 0x9F, 0x01}           , EmvFormat.n),
    EMV_ADDITIONAL_TERMINAL_CAPABILITIES                         (new byte[]{(byte) 0x9F, 0x40}           , EmvFormat.b),
    EMV_AMOUNT_AUTHORISED_BINARY                                 (new byte[]{(byte) 0x81}                 , EmvFormat.b),
    EMV_AMOUNT_AUTHORISED_NUMERIC                                (new byte[]{(byte) 0x9F, 0x02}           , EmvFormat.n),
    EMV_AMOUNT_OTHER_BINARY                                      (new byte[]{(byte) 0x9F, 0x04}           , EmvFormat.b),
    EMV_AMOUNT_OTHER_NUMERIC                                     (new byte[]{(byte) 0x9F, 0x03}           , EmvFormat.n),
    EMV_AMOUNT_REFERENCE_CURRENCY                                (new byte[]{(byte) 0x9F, 0x3A}           , EmvFormat.b),
    EMV_APPLICATION_CRYPTOGRAM                                   (new byte[]{(byte) 0x9F, 0x26}           , EmvFormat.b),
    EMV_APPLICATION_CURRENCY_CODE                                (new byte[]{(byte) 0x9F, 0x42}           , EmvFormat.n),
    EMV_APPLICATION_CURRENCY_EXPONENT                            (new byte[]{(byte) 0x9F, 0x44}           , EmvFormat.n),
    EMV_APPLICATION_DISCRETIONARY_DATA                           (new byte[]{(byte) 0x9F, 0x05}           , EmvFormat.b),
    /**
     * Entries like this one are declared with an empty array, so getTag returns a zero-length
     * array for them and these constants share identical tag contents; only their names and
     * formats tell them apart.
     */
    EMV_APPLICATION_EFFECTIVE_DATE                               (new byte[]{}                            , EmvFormat.nYYMMDD),
    EMV_APPLICATION_EXPIRATION_DATE                              (new byte[]{ }                           , EmvFormat.nYYMMDD),
    /**
     * The var format has no branch of its own in formatValue, so values of these constants reach
     * the final else and are shown as hex, the same as b.
     */
    EMV_APPLICATION_FILE_LOCATOR_AFL                             (new byte[]{(byte) 0x94}                 , EmvFormat.var),
    EMV_APPLICATION_IDENTIFIER_AID_CARD                          (new byte[]{(byte) 0x4F}                 , EmvFormat.b),
    EMV_APPLICATION_IDENTIFIER_AID_TERMINAL                      (new byte[]{(byte) 0x9F, 0x06}           , EmvFormat.b),
    EMV_APPLICATION_INTERCHANGE_PROFILE                          (new byte[]{(byte) 0x82}                 , EmvFormat.b),
    EMV_APPLICATION_LABEL                                        (new byte[]{(byte) 0x50}                 , EmvFormat.ans),
    EMV_APPLICATION_PREFERRED_NAME                               (new byte[]{(byte) 0x9F, 0x12}           , EmvFormat.an),
    /**
     * Like var, cn falls through to the final else in formatValue, so this value is rendered as
     * hex of its raw bytes rather than through BcdCodec.
     */
    EMV_APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN                   (new byte[]{(byte) 0x5A}                 , EmvFormat.cn),
    EMV_APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN_SEQUENCE_NUMBER   (new byte[]{ }                           , EmvFormat.n),
    EMV_APPLICATION_PRIORITY_INDICATOR                           (new byte[]{(byte) 0x87}                 , EmvFormat.b),
    EMV_APPLICATION_REFERENCE_CURRENCY                           (new byte[]{(byte) 0x9F, 0x3B}           , EmvFormat.n),
    EMV_APPLICATION_REFERENCE_CURRENCY_EXPONENT                  (new byte[]{(byte) 0x9F, 0x43}           , EmvFormat.n),
    EMV_APPLICATION_TEMPLATE                                     (new byte[]{(byte) 0x61}                 , EmvFormat.b),
    EMV_APPLICATION_TRANSACTION_COUNTER_ATC                      (new byte[]{(byte) 0x9F, 0x36}           , EmvFormat.b),
    EMV_APPLICATION_USAGE_CONTROL                                (new byte[]{(byte) 0x9F, 0x07}           , EmvFormat.b),
    EMV_APPLICATION_VERSION_NUMBER_1                             (new byte[]{(byte) 0x9F, 0x08}           , EmvFormat.b),
    EMV_APPLICATION_VERSION_NUMBER_2                             (new byte[]{(byte) 0x9F, 0x09}           , EmvFormat.b),
    EMV_AUTHORISATION_CODE                                       (new byte[]{(byte) 0x89}                 , EmvFormat.b),
    EMV_AUTHORISATION_RESPONSE_CODE                              (new byte[]{(byte) 0x8A}                 , EmvFormat.an),
    EMV_BANK_IDENTIFIER_CODE_BIC                                 (new byte[]{ }                           , EmvFormat.var),
    EMV_CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_1_CDOL1            (new byte[]{(byte) 0x8C}                 , EmvFormat.b),
    EMV_CARD_RISK_MANAGEMENT_DATA_OBJECT_LIST_2_CDOL2            (new byte[]{(byte) 0x8D}                 , EmvFormat.b),
    EMV_CARDHOLDER_NAME                                          (new byte[]{ }                           , EmvFormat.ans),
    EMV_CARDHOLDER_NAME_EXTENDED                                 (new byte[]{(byte) 0x9F, 0x0B}           , EmvFormat.ans),
    EMV_CARDHOLDER_VERIFICATION_METHOD_CVM_LIST                  (new byte[]{(byte) 0x8E}                 , EmvFormat.b),
    EMV_CARDHOLDER_VERIFICATION_METHOD_CVM_RESULTS               (new byte[]{(byte) 0x9F, 0x34}           , EmvFormat.b),
    EMV_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX_1               (new byte[]{(byte) 0x8F}                 , EmvFormat.b),
    EMV_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX_2               (new byte[]{(byte) 0x9F, 0x22}           , EmvFormat.b),
    EMV_COMMAND_TEMPLATE                                         (new byte[]{(byte) 0x83}                 , EmvFormat.b),
    EMV_CRYPTOGRAM_INFORMATION_DATA                              (new byte[]{(byte) 0x9F, 0x27}           , EmvFormat.b),
    EMV_DATA_AUTHENTICATION_CODE                                 (new byte[]{(byte) 0x9F, 0x45}           , EmvFormat.b),
    EMV_DEDICATED_FILE_DF_NAME                                   (new byte[]{(byte) 0x84}                 , EmvFormat.b),
    EMV_DIRECTORY_DEFINITION_FILE_DDF_NAME                       (new byte[]{(byte) 0x9D}                 , EmvFormat.b),
    EMV_DIRECTORY_DISCRETIONARY_TEMPLATE                         (new byte[]{(byte) 0x73}                 , EmvFormat.var),
    EMV_DYNAMIC_DATA_AUTHENTICATION_DATA_OBJECT_LIST_DDOL        (new byte[]{(byte) 0x9F, 0x49}           , EmvFormat.b),
    EMV_EMV_PROPRIETARY_TEMPLATE                                 (new byte[]{(byte) 0x70}                 , EmvFormat.b),
    EMV_FILE_CONTROL_INFORMATION_FCI_ISSUER_DISCRETIONARY_DATA   (new byte[]{(byte) 0xBF, 0x0C}           , EmvFormat.var),
    EMV_FILE_CONTROL_INFORMATION_FCI_PROPRIETARY_TEMPLATE        (new byte[]{(byte) 0xA5}                 , EmvFormat.var),
    EMV_FILE_CONTROL_INFORMATION_FCI_TEMPLATE                    (new byte[]{(byte) 0x6F}                 , EmvFormat.var),
    EMV_ICC_DYNAMIC_NUMBER                                       (new byte[]{(byte) 0x9F, 0x4C}           , EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PIN_ENCIPHERMENT_PUBLIC_KEY_CERTIFICATE   (new byte[]{(byte) 0x9F, 0x2D}, EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PIN_ENCIPHERMENT_PUBLIC_KEY_EXPONENT      (new byte[]{(byte) 0x9F, 0x2E}, EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PIN_ENCIPHERMENT_PUBLIC_KEY_REMAINDER     (new byte[]{(byte) 0x9F, 0x2F}, EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PUBLIC_KEY_CERTIFICATE       (new byte[]{(byte) 0x9F, 0x46}           , EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PUBLIC_KEY_EXPONENT          (new byte[]{(byte) 0x9F, 0x47}           , EmvFormat.b),
    EMV_INTEGRATED_CIRCUIT_CARD_ICC_PUBLIC_KEY_REMAINDER         (new byte[]{(byte) 0x9F, 0x48}           , EmvFormat.b),
    EMV_INTERFACE_DEVICE_IFD_SERIAL_NUMBER                       (new byte[]{(byte) 0x9F, 0x1E}           , EmvFormat.an),
    EMV_INTERNATIONAL_BANK_ACCOUNT_NUMBER_IBAN                   (new byte[]{ }                           , EmvFormat.var),
    EMV_ISSUER_ACTION_CODE_DEFAULT                               (new byte[]{(byte) 0x9F, 0x0D}           , EmvFormat.b),
    EMV_ISSUER_ACTION_CODE_DENIAL                                (new byte[]{(byte) 0x9F, 0x0E}           , EmvFormat.b),
    EMV_ISSUER_ACTION_CODE_ONLINE                                (new byte[]{(byte) 0x9F, 0x0F}           , EmvFormat.b),
    EMV_ISSUER_APPLICATION_DATA                                  (new byte[]{(byte) 0x9F, 0x10}           , EmvFormat.b),
    EMV_ISSUER_AUTHENTICATION_DATA                               (new byte[]{(byte) 0x91}                 , EmvFormat.b),
    EMV_ISSUER_CODE_TABLE_INDEX                                  (new byte[]{(byte) 0x9F, 0x11}           , EmvFormat.n),
    EMV_ISSUER_COUNTRY_CODE                                      (new byte[]{ }                           , EmvFormat.n),
    EMV_ISSUER_COUNTRY_CODE_ALPHA2_FORMAT                        (new byte[]{ }                           , EmvFormat.a),
    EMV_ISSUER_COUNTRY_CODE_ALPHA3_FORMAT                        (new byte[]{ }                           , EmvFormat.a),
    EMV_ISSUER_IDENTIFICATION_NUMBER_IIN                         (new byte[]{(byte) 0x42}                 , EmvFormat.n),
    EMV_ISSUER_PUBLIC_KEY_CERTIFICATE                            (new byte[]{(byte) 0x90}                 , EmvFormat.b),
    EMV_ISSUER_PUBLIC_KEY_EXPONENT                               (new byte[]{(byte) 0x9F, 0x32}           , EmvFormat.b),
    EMV_ISSUER_PUBLIC_KEY_REMAINDER                              (new byte[]{(byte) 0x92}                 , EmvFormat.b),
    EMV_ISSUER_SCRIPT_COMMAND                                    (new byte[]{(byte) 0x86}                 , EmvFormat.b),
    EMV_ISSUER_SCRIPT_IDENTIFIER                                 (new byte[]{(byte) 0x9F, 0x18}           , EmvFormat.b),
    EMV_ISSUER_SCRIPT_TEMPLATE_1                                 (new byte[]{(byte) 0x71}                 , EmvFormat.b),
    EMV_ISSUER_SCRIPT_TEMPLATE_2                                 (new byte[]{(byte) 0x72}                 , EmvFormat.b),
    EMV_ISSUER_URL                                               (new byte[]{ }                           , EmvFormat.ans),
    EMV_LANGUAGE_PREFERENCE                                      (new byte[]{ }                           , EmvFormat.an),
    EMV_LAST_ONLINE_APPLICATION_TRANSACTION_COUNTER_ATC_REGISTER (new byte[]{(byte) 0x9F, 0x13}           , EmvFormat.b),
    EMV_LOG_ENTRY                                                (new byte[]{(byte) 0x9F, 0x4D}           , EmvFormat.b),
    EMV_LOG_FORMAT                                               (new byte[]{(byte) 0x9F, 0x4F}           , EmvFormat.b),
    EMV_LOWER_CONSECUTIVE_OFFLINE_LIMIT                          (new byte[]{(byte) 0x9F, 0x14}           , EmvFormat.b),
    EMV_MERCHANT_CATEGORY_CODE                                   (new byte[]{(byte) 0x9F, 0x15}           , EmvFormat.n),
    EMV_MERCHANT_IDENTIFIER                                      (new byte[]{(byte) 0x9F, 0x16}           , EmvFormat.ans),
    EMV_MERCHANT_NAME_AND_LOCATION                               (new byte[]{(byte) 0x9F, 0x4E}           , EmvFormat.ans),
    EMV_PERSONAL_IDENTIFICATION_NUMBER_PIN_TRY_COUNTER           (new byte[]{(byte) 0x9F, 0x17}           , EmvFormat.b),
    EMV_POINT_OF_SERVICE_POS_ENTRY_MODE                          (new byte[]{(byte) 0x9F, 0x39}           , EmvFormat.n),
    EMV_PROCESSING_OPTIONS_DATA_OBJECT_LIST_PDOL                 (new byte[]{(byte) 0x9F, 0x38}           , EmvFormat.b),
    EMV_RESPONSE_MESSAGE_TEMPLATE_FORMAT_1                       (new byte[]{(byte) 0x80}                 , EmvFormat.var),
    EMV_RESPONSE_MESSAGE_TEMPLATE_FORMAT_2                       (new byte[]{(byte) 0x77}                 , EmvFormat.var),
    EMV_SERVICE_CODE                                             (new byte[]{ }                           , EmvFormat.n),
    EMV_SHORT_FILE_IDENTIFIER_SFI                                (new byte[]{(byte) 0x88}                 , EmvFormat.b),
    EMV_SIGNED_DYNAMIC_APPLICATION_DATA                          (new byte[]{(byte) 0x9F, 0x4B}           , EmvFormat.b),
    EMV_SIGNED_STATIC_APPLICATION_DATA                           (new byte[]{(byte) 0x93}                 , EmvFormat.b),
    EMV_STATIC_DATA_AUTHENTICATION_TAG_LIST                      (new byte[]{(byte) 0x9F, 0x4A}           , EmvFormat.b),
    EMV_TERMINAL_CAPABILITIES                                    (new byte[]{(byte) 0x9F, 0x33}           , EmvFormat.b),
    EMV_TERMINAL_COUNTRY_CODE                                    (new byte[]{(byte) 0x9F, 0x1A}           , EmvFormat.n),
    EMV_TERMINAL_FLOOR_LIMIT                                     (new byte[]{(byte) 0x9F, 0x1B}           , EmvFormat.b),
    EMV_TERMINAL_IDENTIFICATION                                  (new byte[]{(byte) 0x9F, 0x1C}           , EmvFormat.an),
    EMV_TERMINAL_RISK_MANAGEMENT_DATA                            (new byte[]{(byte) 0x9F, 0x1D}           , EmvFormat.b),
    EMV_TERMINAL_TYPE                                            (new byte[]{(byte) 0x9F, 0x35}           , EmvFormat.n),
    EMV_TERMINAL_VERIFICATION_RESULTS                            (new byte[]{(byte) 0x95}                 , EmvFormat.b),
    EMV_TRACK_1_DISCRETIONARY_DATA                               (new byte[]{(byte) 0x9F, 0x1F}           , EmvFormat.ans),
    EMV_TRACK_2_DISCRETIONARY_DATA                               (new byte[]{(byte) 0x9F, 0x20}           , EmvFormat.cn),
    EMV_TRACK_2_EQUIVALENT_DATA                                  (new byte[]{(byte) 0x57}                 , EmvFormat.b),
    EMV_TRANSACTION_CERTIFICATE_TC_HASH_VALUE                    (new byte[]{(byte) 0x98}                 , EmvFormat.b),
    EMV_TRANSACTION_CERTIFICATE_DATA_OBJECT_LIST_TDOL            (new byte[]{(byte) 0x97}                 , EmvFormat.b),
    EMV_TRANSACTION_CURRENCY_CODE                                (new byte[]{ }                           , EmvFormat.n),
    EMV_TRANSACTION_CURRENCY_EXPONENT                            (new byte[]{ }                           , EmvFormat.n),
    /**
     * nYYMMDD sends this value through BcdCodec and joins its space-separated groups with "/",
     * instead of the hex rendering most binary and numeric entries get.
     */
    EMV_TRANSACTION_DATE                                         (new byte[]{(byte) 0x9A}                 , EmvFormat.nYYMMDD),
    EMV_TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA      (new byte[]{(byte) 0x99}                 , EmvFormat.b),
    EMV_TRANSACTION_REFERENCE_CURRENCY_CODE                      (new byte[]{(byte) 0x9F, 0x3C}           , EmvFormat.n),
    EMV_TRANSACTION_REFERENCE_CURRENCY_EXPONENT                  (new byte[]{(byte) 0x9F, 0x3D}           , EmvFormat.n),
    EMV_TRANSACTION_SEQUENCE_COUNTER                             (new byte[]{(byte) 0x9F, 0x41}           , EmvFormat.n),
    EMV_TRANSACTION_STATUS_INFORMATION                           (new byte[]{(byte) 0x9B}                 , EmvFormat.b),
    /**
     * nHHMMSS takes the same BCD-and-slash path as the date formats, so the output has "/" between
     * groups, not ":".
     */
    EMV_TRANSACTION_TIME                                         (new byte[]{(byte) 0x9F, 0x21}           , EmvFormat.nHHMMSS),
    EMV_TRANSACTION_TYPE                                         (new byte[]{(byte) 0x9C}                 , EmvFormat.n),
    EMV_UNPREDICTABLE_NUMBER                                     (new byte[]{(byte) 0x9F, 0x37}           , EmvFormat.b),
    /**
     * The last constant ends with a semicolon; a constant added after it must move the semicolon,
     * and one added before it needs a trailing comma.
     */
    EMV_UPPER_CONSECUTIVE_OFFLINE_LIMIT                          (new byte[]{(byte) 0x9F, 0x23}           , EmvFormat.b);

    /**
     * Kept by reference from the constructor and returned as-is by getTag, so writing into the
     * returned array changes the tag for every later user of this constant.
     */
    private final byte[] tag;
    /**
     * The only input formatValue branches on; every constant passes an EmvFormat literal, so it is
     * never null for the declared entries.
     */
    private final EmvFormat format;

    /**
     * Private, so callers cannot see or pass a format; formatValue compares against these values
     * one by one, and a value added here without its own branch would be printed as hex by the
     * final else.
     */
    private enum EmvFormat {
        a,
        an,
        ans,
        b,
        cn,
        n,
        /**
         * Has no dedicated handling; its values always fall to the hex branch.
         */
        var,
        /**
         * nYYMMDD and nHHMMSS are handled by identical code in formatValue, so the two names set
         * the constants apart but produce the same kind of output.
         */
        nYYMMDD,
        nHHMMSS
    }

    /**
     * Runs once per constant during class initialization; the array is stored without a copy, and
     * each constant gets its own array instance from its new byte[] expression.
     */
    EmvTag(byte[] tag, EmvFormat format) {
        this.tag = tag;
        this.format = format;
    }

    /**
     * Returns the stored array itself, not a copy, and a zero-length array for constants declared
     * with an empty tag; callers should treat it as read-only.
     */
    public byte[] getTag() {
        return this.tag;
    }

    // Text formats are returned as-is; date and time BCD groups are joined with "/"; everything else as hex.
    public String formatValue(EmvValue value) {
        // Starts empty so that a failure before any branch assigns it makes the method return "".
        // For example, a null value makes value.getValue() or value.getValueAsString() throw a
        // NullPointerException, which the catch below absorbs.
        String result = "";
        try {
            // The three text formats a, an and ans share one path that asks EmvValue for a string,
            // so how the bytes become characters is decided by EmvValue, not here.
            if ((this.format == EmvFormat.a) ||
                    (this.format == EmvFormat.an) ||
                    (this.format == EmvFormat.ans)) {
                result = value.getValueAsString();
            } else if (this.format == EmvFormat.b) {
                // Gives the same output as the final else; b is listed separately, but its result
                // equals the n, cn and var rendering.
                result = HexUtils.toHex(value.getValue());
            } else if (this.format == EmvFormat.nYYMMDD) {
                // result is assigned before the split and join, so if either of them throws, the
                // catch leaves the ungrouped BCD string as the return value.
                result = BcdCodec.toBcdString(value.getValue());
                // Splits on single spaces and rejoins with "/": a BCD string "12 34 56" becomes
                // "12/34/56", and a string with no spaces splits into one element and comes back
                // unchanged. This branch returns here, skipping the final return of the raw
                // string.
                return TextUtils.join("/", result.split(" "));
            } else if (this.format == EmvFormat.nHHMMSS) {
                // Same conversion and grouping as the date branch above; only the format that
                // selects it differs.
                result = BcdCodec.toBcdString(value.getValue());
                return TextUtils.join("/", result.split(" "));
            } else {
                // Covers n, cn and var: the raw bytes are rendered as hex text, so numeric-format
                // values are not decoded through BcdCodec here even though their digits may be
                // BCD-packed.
                result = HexUtils.toHex(value.getValue());
            }
        } catch (Exception ex) {
            // Logs under the tag "CreditCard" with the stack trace attached, then falls through to
            // return whatever result held when the exception was raised.
            Log.e("CreditCard", ex.getLocalizedMessage(), ex);
        }
        // Reached by the text, b and default branches and by every caught failure; the two BCD
        // branches return their joined text earlier.
        return result;
    }
}

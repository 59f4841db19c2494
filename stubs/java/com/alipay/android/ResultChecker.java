// Stand-in for the Alipay secure-pay client library, which can't be had here: sorts a pay
// answer into signed-and-paid, unpaid, or not acceptable. No signature is verified.
package com.alipay.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the answer text of a secure-pay call.
 */
public class ResultChecker
{
    /** The answer cannot be accepted (paid but unsigned, or unparsable). */
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    /** The answer is paid and signed. */
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
    /** The payment was not made (cancelled or failed). */
    public static final int RESULT_UNPAID = 3;

    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");
    private static final Pattern SIGN = Pattern.compile("(^|&)sign=\"[^\"]+\"");
    private static final Pattern SIGN_TYPE = Pattern.compile("(^|&)sign_type=\"[^\"]+\"");

    private final String mResult;

    public ResultChecker(String result) {
        mResult = result;
    }

    /**
     * @return RESULT_CHECK_SIGN_SUCCEED, RESULT_UNPAID or RESULT_CHECK_SIGN_FAILED
     */
    public int checkSign() {
        if (mResult == null) {
            return RESULT_CHECK_SIGN_FAILED;
        }
        Matcher status = STATUS.matcher(mResult);
        if (!status.find()) {
            return RESULT_CHECK_SIGN_FAILED;
        }
        if (!"9000".equals(status.group(1))) {
            return RESULT_UNPAID;
        }
        int begin = mResult.indexOf("result={");
        int end = mResult.lastIndexOf('}');
        if (begin < 0 || end < begin + "result={".length()) {
            return RESULT_CHECK_SIGN_FAILED;
        }
        String result = mResult.substring(begin + "result={".length(), end);
        if (SIGN.matcher(result).find() && SIGN_TYPE.matcher(result).find()) {
            return RESULT_CHECK_SIGN_SUCCEED;
        }
        return RESULT_CHECK_SIGN_FAILED;
    }
}

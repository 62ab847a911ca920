package com.jaltatia.ipc.common;

/**
 * Checks the text of a TPCommonEditText. The native sanity checks return its result type.
 */
public interface TPEditTextValidator {
    SanityCheckResult validate(TPCommonEditText editText, String text);

    /**
     * errorCode is negative for an error (errorMsg says which); otherwise it can carry a level,
     * such as a password's strength.
     */
    class SanityCheckResult {
        public int errorCode;
        public String errorMsg;

        public SanityCheckResult(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return "SanityCheckResult{" +
                    "errorCode=" + errorCode +
                    ", errorMsg='" + errorMsg + '\'' +
                    '}';
        }
    }
}

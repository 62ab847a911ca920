/*
 * Contract for checking an edit text's value: validate returns a SanityCheckResult that pairs an
 * integer errorCode with a message, printable through toString.
 */
package com.jaltatia.foundation.input;

public interface SanityValidator {
	SanityCheckResult validate(TPCommonEditText editText, String value);
	class SanityCheckResult{
		public int errorCode;
		public String errorMsg;
		public SanityCheckResult(int errorCode, String errorMsg){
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

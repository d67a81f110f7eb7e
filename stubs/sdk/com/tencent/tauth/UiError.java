// Stand-in for the QQ SDK's UiError: the code and message of a failed QQ call.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int _errorCode, String _errorMessage, String _errorDetail) {
        errorCode = _errorCode;
        errorMessage = _errorMessage;
        errorDetail = _errorDetail;
    }
}

/* Stand-in (LINE sign-in is not rebuilt here): the LINE SDK's response codes. */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}

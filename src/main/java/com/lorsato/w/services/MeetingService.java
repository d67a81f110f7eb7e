/*
 * Splits an integer code into its decimal digits.
 */
package com.lorsato.w.services;

public class MeetingService {

    /**
     * Writes the digits right-aligned into _formFieldNum slots, with leading slots left 0: 305
     * with 5 slots gives [0,0,3,0,5]. More digits than slots throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] getFormFieldArr(int _formField, int _formFieldNum) {
        int[] formFieldArr = new int[_formFieldNum];
        int formFieldLen = Integer.toString(_formField).length();
        int formFieldIndex = _formFieldNum - 1;
        for (int j = 0; j < formFieldLen; j++) {
            int newFormFieldNumber = _formField / 10;
            formFieldArr[formFieldIndex] = _formField - (newFormFieldNumber * 10);
            _formField = newFormFieldNumber;
            formFieldIndex--;
        }

        return formFieldArr;
    }
}

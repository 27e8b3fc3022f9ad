package com.welmelor.lib.util.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 把傳進去的string做簡單的XOR
 *
 */
public final class YoEncoder {

	
	public static String encodeXOR(String input, String key) {
		String encodeInput = "";
		
		byte[] strBuf = input.getBytes(); // input string
	    byte[] keyBuf = key.getBytes(); // key string

	    // j walks the key and wraps to 0 after its last byte, so a 3-byte key is applied as bytes
	    // 0,1,2,0,1 and so on. The key must be non-empty, since keyBuf[0] is read first.
	    int i = 0, j = 0;
	    byte[] bOut = new byte[strBuf.length];
	    for (i = 0; i < strBuf.length; i++) {

	        byte bS = strBuf[i];
	        byte bK = keyBuf[j];
	        byte bO = (byte) (bS ^ bK);

	        if (j < keyBuf.length - 1) {
	            j++;
	        } else {
	            j = 0;
	        }

	        bOut[i] = bO;
	    }

	    ByteArrayOutputStream os = new ByteArrayOutputStream(strBuf.length);
	    try {
	        os.write(bOut);
	        os.flush();

	        // Now you have to convert it to string.
	        String bOuts = os.toString();

	        //encode everything
	        for(i = 0; i < bOuts.length(); i ++) {
				// Each char becomes its decimal code plus '-', so codes 5 and 17 yield "5-17-".
				int c = bOuts.charAt(i);
				encodeInput += Integer.toString(c) + "-";	
			}
	        
	        os.close();
	    } catch (IOException e) {
	        e.getStackTrace();
	    }
	    
	    return encodeInput;
	}
	
	public static String decodeXOR(String input, String key) {
		String tempInput = "";
		// split drops the trailing empty piece left by the final '-'.
		String[] text = input.split("-");
		
		for (String number : text) {
			int c = Integer.valueOf(number);
			tempInput += (char) c;
		}
		
		String decodeString = null;

		byte[] strBuf = tempInput.getBytes(); // input string
	    byte[] keyBuf = key.getBytes(); // key string

	    int i = 0, j = 0;
	    byte[] bOut = new byte[strBuf.length];
	    for (i = 0; i < strBuf.length; i++) {

	        byte bS = strBuf[i];
	        byte bK = keyBuf[j];
	        byte bO = (byte) (bS ^ bK);

	        if (j < keyBuf.length - 1) {
	            j++;
	        } else {
	            j = 0;
	        }

	        bOut[i] = bO;
	    }

	    ByteArrayOutputStream os = new ByteArrayOutputStream(strBuf.length);
	    try {
	        os.write(bOut);
	        os.flush();

	        decodeString = os.toString();
	        os.close();
	    } catch (IOException e) {
	        e.getStackTrace();
	    }
	    
	    return decodeString;
	}
}

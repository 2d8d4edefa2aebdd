/*
 * Turns strings into Base64 text of RC4Cipher.crypt output and back, with three built-in keys
 * (encode/decode, encode2/decode2, encode3/decode3) and an overload that takes the caller's key.
 * Each decode undoes the Base64 step and calls crypt again with the same key its encode uses.
 * Strings and bytes are converted with the platform default charset.
 */
package com.sydefen.utils;

public class RC4_Base64_encode_decode {  
	  
    public RC4_Base64_encode_decode() {  
          
    }  
  
    //RC4使用BASE64对加密密码加密，解密时先用BASE64解密再用RC4解密  
	  
    public String encode(String sRC4Str) {  
        //利用RC4加密，并用BASE64进行编码  
        return new String (Base64.encode(RC4Cipher.crypt(sRC4Str.getBytes(), "<RC4_KEY_1>"))) ;  
    }
    public String encode2(String sRC4Str) {  
        //利用RC4加密，并用BASE64进行编码  
        return new String (Base64.encode(RC4Cipher.crypt(sRC4Str.getBytes(), "<RC4_KEY_2>"))) ;  
    }
    
    public String encode3(String sRC4Str) {  
        //利用RC4加密，并用BASE64进行编码  
        return new String (Base64.encode(RC4Cipher.crypt(sRC4Str.getBytes(), "<RC4_KEY_3>"))) ;  
    }
    
    /**
     * The key given here must be passed again to decode3(String, String) to read the text back.
     */
    public String encode3(String sRC4Str, String key) {  
        //利用RC4加密，并用BASE64进行编码  
        return new String (Base64.encode(RC4Cipher.crypt(sRC4Str.getBytes(), key))) ;  
    }  
  
    public String decode(String sRC4Str) {  
        //先用BASE64解码，再利用RC4解码  
        return new String(RC4Cipher.crypt(Base64.decode(sRC4Str.getBytes()),"<RC4_KEY_1>"));  
    }  
    public String decode2(String sRC4Str) {  
        //先用BASE64解码，再利用RC4解码  
        return new String(RC4Cipher.crypt(Base64.decode(sRC4Str.getBytes()),"<RC4_KEY_2>"));  
    }  
    
    public String decode3(String sRC4Str) {  
        //先用BASE64解码，再利用RC4解码  
        return new String(RC4Cipher.crypt(Base64.decode(sRC4Str.getBytes()),"<RC4_KEY_3>"));  
    }
    
    public String decode3(String sRC4Str, String key) {  
        //先用BASE64解码，再利用RC4解码  
        return new String(RC4Cipher.crypt(Base64.decode(sRC4Str.getBytes()), key));  
    }
}

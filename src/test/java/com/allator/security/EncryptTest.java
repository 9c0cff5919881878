package com.allator.security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EncryptTest {

    @Test
    public void md5IsLowercaseHexOfTheTextInTheGivenCharset() {
        // the digest holds a byte below 0x10 (01): it keeps its leading zero
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Encrypt.MD5("abc", "utf-8"));
        // "中" is e4 b8 ad in UTF-8 but d6 d0 in GBK
        assertEquals("aed1dfbc31703955e64806b799b67645", Encrypt.MD5("中", "utf-8"));
    }
}

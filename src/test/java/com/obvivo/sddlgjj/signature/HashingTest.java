package com.obvivo.sddlgjj.signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HashingTest {

    @Test
    public void envelopeRoundTripsAndHidesItsText() {
        String json = "{\"header\":{\"userId\":\"U1\"},\"body\":{\"idNo\":\"证件\"}}";
        String sealed = Hashing.encrypt(json);
        assertFalse(sealed.contains("idNo"));
        assertEquals(json, Hashing.decrypt(sealed));
        assertNull(Hashing.decrypt(null));
    }

    @Test
    public void passwordHashIsSha256Hex() {
        assertEquals("8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92", Hashing.hash("123456"));
        assertEquals(Hashing.hashText(""), Hashing.hash(null));
    }
}

/*
 * Computes the LRC of a fixed sample frame with PlainDataManager.calculateLRC and prints it as two
 * hex digits.
 */
package com.selvadex.tef.test;

import com.selvadex.tef.controller.PlainDataManager;

/**
 * Calcula el LRC de un mensaje de prueba
 */
public class LRCTest
{
    public static void main(String[] args)
    {
        byte[] b = new byte[]{
        /* 0:  */  0x00, 0x20, 0x02, 0x00,
        /* 4:  */  0x27,
        /* 5:  */  0x36,
        /* 6:  */  0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
        /* 15: */  0x31,
        /* 16: */  0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
        /* 22: */  0x1C, 0x35, 0x33, 0x00, 0x00,
        /* 27: */  0x1C, 0x34, 0x32, 0x00, 0x00,
        /* 32: */  0x03, 0x13};
        
        PlainDataManager dm_ = new PlainDataManager() ; 

        int lrc_ = dm_.calculateLRC(b, 3, b.length - 1) ; 
        // Prefixing "00" and keeping the last two characters pads to two digits: 0x7 gives "007",
        // printed as 07.
        String hexa_ = "00" + Integer.toHexString(lrc_) ;
        
        System.out.println("lrc = " + hexa_.substring(hexa_.length() - 2)) ;
    }
}

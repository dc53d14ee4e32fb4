/*
 * Resolves two address strings that differ only by a leading zero in one octet and prints the hash
 * code of each resulting InetAddress; a failed resolution is printed and does not stop the second
 * attempt.
 */
package com.selvadex.tef.test;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Prueba de resolucion de direcciones IP
 */
public class Test
{
    public static void main(String[] args)
    {
        String ip_ = "10.01.15.151" ;
        
        try
        {
            System.out.println("instanciando direccion") ;
            InetAddress ad1_ = InetAddress.getByName(ip_) ;
            System.out.println("sacando code") ;
            // For an IPv4 address the hash code is its 32-bit value, so equal printed numbers mean
            // both spellings resolved to the same address.
            System.out.println(ad1_.hashCode()) ;
        } 
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        String ip2_ = "10.1.15.151" ;

        try
        {
            System.out.println("instanciando direccion") ;
            InetAddress ad2_ = InetAddress.getByName(ip2_) ;
            System.out.println("sacando code") ;
            System.out.println(ad2_.hashCode()) ;
        } 
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
    }
}

/*
 * Prints a fixed greeting line to standard output when run.
 */
package com.dalteza;

public class App 
{
    public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}

/*
 * Replaces each character listed in the switch with the plain ASCII letter it is mapped to and
 * leaves every other character as it is.
 */
package pl.selvalor.ksandroidcommon.helper;

public class DiacriticsRemover {
    public static String removePolishDiacritics(String input) {
        // Works on a char array copy, so the output has exactly the input's length; a null input
        // throws on toCharArray.
        char[] chars = input.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // Characters outside the listed cases match no branch and are copied unchanged.
            switch(chars[index]) {
                case 0x104 : {chars[index] = 'A'; break;}
                case 0x105 : {chars[index] = 'a'; break;}
                case 0x106 : {chars[index] = 'C'; break;}
                case 0x107 : {chars[index] = 'c'; break;}
                case 0x118 : {chars[index] = 'E'; break;}
                case 0x119 : {chars[index] = 'e'; break;}
                case 0x141 : {chars[index] = 'L'; break;}
                case 0x142 : {chars[index] = 'l'; break;}
                case 0x143 : {chars[index] = 'N'; break;}
                case 0x144 : {chars[index] = 'n'; break;}
                case 0xd3  : {chars[index] = 'O'; break;}
                case 0xf3  : {chars[index] = 'o'; break;}
                case 0x15a : {chars[index] = 'S'; break;}
                case 0x15b : {chars[index] = 's'; break;}
                case 0x179 : {chars[index] = 'Z'; break;}
                case 0x17a : {chars[index] = 'z'; break;}
                case 0x17b : {chars[index] = 'Z'; break;}
                case 0x17c : {chars[index] = 'z'; break;}
            }
        }
        return new String(chars);
    }
}

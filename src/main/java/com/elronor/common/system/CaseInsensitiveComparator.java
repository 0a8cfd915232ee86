/*
 * Orders strings by their lower-cased forms, so keys differing only in letter case compare equal.
 */
package com.elronor.common.system;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator 
{
    public int compare(Object o1, Object o2)
    {
        // Non-String arguments throw ClassCastException here.
        String first = (String)o1;
        String second = (String)o2;
        
        return (first.toLowerCase().compareTo(second.toLowerCase()));
    }
}

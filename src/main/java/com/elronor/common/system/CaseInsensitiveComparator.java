package com.elronor.common.system;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator 
{
    public int compare(Object o1, Object o2)
    {
        String str1 = (String)o1;
        String str2 = (String)o2;
        
        return (str1.toLowerCase().compareTo(str2.toLowerCase()));
    }
}

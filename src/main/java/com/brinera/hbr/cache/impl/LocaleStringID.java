package com.brinera.hbr.cache.impl;

import java.io.Serializable;

/** A class that represents a string id and locale tuple.
 */
public class LocaleStringID implements Serializable
{
    /**
     * Instances serve as cache keys, so equals and hashCode must agree.
     */
    static final long serialVersionUID = 6129665968310434730L;

    public int id;

    public String locale;

    // constructor
    public LocaleStringID ()
    {
        super();
    }

    // constructor
    public LocaleStringID (int id, String locale)
    {
        super();
        this.id = id;
        this.locale = locale;
    }

    //overwrite
    public boolean equals (Object obj)
    {
        // if both objects are identical
        if (this == obj) return true;
        
        // if both objects are of the same type
        if (obj instanceof LocaleStringID)
        {
            LocaleStringID other = (LocaleStringID)obj;
            // Compares ids and locales. The argument's locale must be non-null.
            return (other.id == id && other.locale.equals(locale));
        }

        // otherwise return false
        return false;
    }

    //overwrite
    public String toString ()
    {
        // Example: locale "en" and id 5 give "en5". Different pairs can collide (for example "en1"
        // with 2 and "en" with 12), but equals still tells them apart.
        return locale + id;
    }

    // overwrite 
    public int hashCode()
    {
        return this.toString().hashCode();
    }


}

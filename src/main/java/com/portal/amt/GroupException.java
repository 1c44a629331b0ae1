package com.portal.amt;

/**
 * Exception for group related errors.
 */
public 
class GroupException 
extends Exception 
{
    /**
     * This form leaves the message null; use the String form to carry detail.
     */
    public GroupException() 
    {}

    public 
    GroupException(String msg) 
    {
	super(msg);
    }
}

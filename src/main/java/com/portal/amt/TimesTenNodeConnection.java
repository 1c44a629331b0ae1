package com.portal.amt;

/**
*******************************************************************************
*
* TimesTen node class
*<p>
* A TimesTen Node entry in the AmtConfig_t table
*<ul>
*<li>user
*<li>pwd
*<li>ora_pwd
*<li>dsn
*<li>URL
*<li>db_id
*</ul>
*<p>
*******************************************************************************
*/
public class TimesTenNodeConnection {
    public String user;
    public String pwd;
    public String ora_pwd;
    public String dsn;
    public String URL;
    public String db_id;
}

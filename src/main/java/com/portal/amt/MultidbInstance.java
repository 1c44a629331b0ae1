package com.portal.amt;

/**
 *******************************************************************************
 *
 * Multidatabase Manager proxyable interface
 *<p>
 * This class encapsulates a Multidb instance.
 *<p>
 * It includes three Multidb resources:
 *<ul>
 *<li> amtgen Leader
 *<li> mover
 *<li> grpsrchmgr
 *</ul>
 *<p>
 * The primary/secondary nomemclature is a logical designation that is used for
 * resource placement, and is dependent on the architecture of the Multidb
 * nodes capability of hosting all or a subset of the resources.
 *<p>
 * In the cluster of two hosts scenario,  one host may have the amtgen
 * resource, while the other host may have both the mover and grpsrchmgr
 * resources.
 *<p>
 *******************************************************************************
*/
public class MultidbInstance {
	public String mUserName = null;
	public String mUserPassword = null;
	public String mConnectionUrl = null;

	/* Name of specific Multidb Instance */
	public String mInstanceName = null;
	public String mInfranetName = null;
	public boolean mPrimary = false;

	public String mMoverName = null;
	public String mMoverLogFileDir = null;
	public String mMoverLogFileFlag = null;

	public String mGrpSrchLogFileDir = null;
	public String mGrpSrchLogFileFlag = null;
}

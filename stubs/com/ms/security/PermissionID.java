// Stand-in for the Microsoft Java VM's com.ms.security.PermissionID, which no registry serves:
// only the two permissions that SearchWordTableReader asserts.
package com.ms.security;

public class PermissionID {
	public static final PermissionID FILEIO = new PermissionID();
	public static final PermissionID NETIO = new PermissionID();
}

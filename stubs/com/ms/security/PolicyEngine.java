// Stand-in for the Microsoft Java VM's com.ms.security.PolicyEngine, which no registry serves.
// SearchWordTableReader asks it for file and network access; this VM's applets need no such
// grant, so the call does nothing.
package com.ms.security;

public class PolicyEngine {
	public static void assertPermission(PermissionID id) {
	}
}

/*
 * Checks that BentleySecurityManager.canWriteToStore allows store writes when no security manager
 * is installed. It refuses them under a manager that lacks IStoreSecurity, even one that permits
 * every permission. Otherwise that interface's checkStoreWrite decides: a SecurityException means
 * refused, and any other runtime exception reaches the caller.
 */
package com.obtenix.sys.security;

import static org.junit.Assert.*;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;

/** Needs -Djava.security.manager=allow (surefire argLine) to install security managers. */
public class BentleySecurityManagerTest
{
	/** Permits everything, so it can be replaced and removed again. */
	static class OpenManager extends SecurityManager {
		/**
		 * An empty check grants every permission, including the one System.setSecurityManager asks
		 * for, so a later step can replace or clear this manager.
		 */
		public void checkPermission(Permission perm) {
		}
	}

	static class StoreManager extends OpenManager implements BentleySecurityManager.IStoreSecurity {
		/**
		 * When non-null, the exception that checkStoreWrite throws; null lets the write through.
		 */
		RuntimeException m_refusal;

		StoreManager(RuntimeException refusal) {
			m_refusal = refusal;
		}

		public void checkStoreWrite() {
			if (m_refusal != null)
				throw m_refusal;
		}

		public void checkStoreWrite(Class toolClass) {
		}
	}

	@After
	public void removeManager() {
		// Clearing succeeds because every manager here grants everything; without it a manager
		// would stay installed for later tests.
		System.setSecurityManager(null);
	}

	@Test
	public void storeWriteFollowsTheSecurityManager() {
		assertTrue(BentleySecurityManager.canWriteToStore());
		System.setSecurityManager(new OpenManager());
		assertFalse(BentleySecurityManager.canWriteToStore());
		System.setSecurityManager(new StoreManager(new SecurityException("no")));
		assertFalse(BentleySecurityManager.canWriteToStore());
		System.setSecurityManager(new StoreManager(null));
		assertTrue(BentleySecurityManager.canWriteToStore());
	}

	@Test(expected = IllegalStateException.class)
	public void otherExceptionsFromTheCheckReachTheCaller() {
		System.setSecurityManager(new StoreManager(new IllegalStateException()));
		BentleySecurityManager.canWriteToStore();
	}
}

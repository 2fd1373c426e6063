package com.obtenix.sys.security;

import java.security.Permission;

/**
 * Example: asks canWriteToStore with no security manager, with a security manager of this example
 * that implements IStoreSecurity (once allowing, once refusing) and with a plain SecurityManager.
 * Installing a manager at run time needs -Djava.security.manager=allow, which the exec
 * configuration gives.
 */
public class StoreSecurityExample {
	/** Grants store writes when told to; permits everything else, so it can be replaced. */
	static class StoreSecurity extends SecurityManager implements BentleySecurityManager.IStoreSecurity {
		private boolean m_allow;

		StoreSecurity(boolean allow) {
			m_allow = allow;
		}

		public void checkPermission(Permission perm) {
		}

		public void checkStoreWrite() {
			if (!m_allow)
				throw new SecurityException("store writes are not granted");
		}

		public void checkStoreWrite(Class toolClass) {
			checkStoreWrite();
		}
	}

	public static void main(String[] args) {
		System.out.println("no security manager: " + BentleySecurityManager.canWriteToStore());
		System.setSecurityManager(new StoreSecurity(true));
		System.out.println("store security, allowing: " + BentleySecurityManager.canWriteToStore());
		System.setSecurityManager(new StoreSecurity(false));
		System.out.println("store security, refusing: " + BentleySecurityManager.canWriteToStore());
		// a plain SecurityManager does not let itself be replaced, so it comes last
		System.setSecurityManager(new SecurityManager());
		System.out.println("plain SecurityManager: " + BentleySecurityManager.canWriteToStore());
	}
}
